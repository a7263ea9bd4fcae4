/*
 * Acts as the listener for a file scan: when packs are reported missing, one background task
 * fetches them in list order, each pack followed by its MD5 line, and records that MD5 under the
 * pack's path in the data store. Errors from the scan and from the task are passed to analytics
 * rather than rethrown. An exception while fetching one pack ends the loop, so the packs after it
 * in the same result are not fetched in that run.
 */
package com.funeasylearn.base.global;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AnalyticsTracker;
import unnamed.AppGlobal;
import unnamed.BackgroundTask;
import unnamed.ExpansionFileChecker;

/**
 * Fetches the media packs that an ExpansionFileChecker scan lists as missing: each pack from its
 * URL to its path, with the pack's MD5 (the URL plus ".md5") stored for the next scan to check
 * against. At data version 1 a scan lists nothing, so nothing is fetched.
 */
public class FileDownload implements ExpansionFileChecker.FilesListener {
    private final Context context;

    public FileDownload(Context context) {
        // The application context is kept, so a short-lived caller's context is not retained by
        // this listener.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFilesToDownloadFound(final ExpansionFileChecker.FileListResult result) {
        // A null or empty result starts no background task.
        if (result == null || result.getDownloadCount() == 0) {
            return;
        }
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void runInBackground(Void... params) throws Exception {
                for (int i = 0; i < result.getDownloadCount(); ++i) {
                    String path = result.getDownloadPath(i);
                    fetch(result.getDownloadUrl(i), new File(path));
                    // The MD5 is read only after fetch returned, because fetch throws on any
                    // failure first; a stored MD5 therefore always follows a pack that was
                    // completely written and renamed.
                    String md5 = readLine(result.getMd5Url(i));
                    AppGlobal.getInstance().getDataStore().setMd5(path, md5);
                }
                return null;
            }

            @Override
            public void handleException(Exception e) {
                AnalyticsTracker.logException(e, false);
            }
        }.execute();
    }

    @Override
    public void onFilesToDownloadException(Exception ex) {
        AnalyticsTracker.logException(ex, false);
    }

    /**
     * Writes to a temporary file first, so a broken download never stands as the pack.
     */
    private static void fetch(String url, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The download goes to a sibling file, e.g. target "a.zip" is written as "a.zip.part" and
        // renamed only once the whole body has been copied.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, redirects included, throws before the part file is
            // created, so the existing pack file is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed (" + connection.getResponseCode() + "): " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // File.renameTo reports failure by returning false rather than throwing, so the false
        // result is turned into an IOException here.
        if (!part.renameTo(target)) {
            throw new IOException("cannot store " + target);
        }
    }

    private static String readLine(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            reader.close();
            // Only the first line of the response is used, trimmed of surrounding whitespace; an
            // empty body yields an empty string.
            return line == null ? "" : line.trim();
        } finally {
            connection.disconnect();
        }
    }
}
