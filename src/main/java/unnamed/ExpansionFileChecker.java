/*
 * Works out which expansion files for each version from 2 up to a requested version are present
 * and match their stored MD5, and which must be downloaded. loadFiles starts a FileScanTask that
 * reports to a FilesResultHolder. The task lists the main and patch folders, trims each version's
 * files to the allowed suffixes, builds parallel lists of paths, versions, sizes, URLs and
 * download flags, and deletes rejected files once the FileListResult is built. The holder keeps
 * the last result or exception so that a listener attached after the scan finished still gets it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseBooleanArray;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExpansionFileChecker {
    /**
     * Only read and written through getVersion and setVersion; loadFiles takes the version to scan
     * as an argument instead.
     */
    private int version;
    private final Context context;
    /**
     * Null until the first loadFiles call; each call replaces it with a fresh holder, so results
     * of earlier scans are no longer reachable here.
     */
    private FilesResultHolder resultHolder;

    public ExpansionFileChecker(Context context) {
        this.context = context;
        version = 1;
    }

    /**
     * Before any loadFiles call there is no holder, so the listener is dropped rather than kept
     * for later.
     */
    public void setListener(ExpansionFileChecker.FilesListener listener) {
        if (resultHolder != null) {
            resultHolder.setListener(listener);
        }
    }

    /**
     * The holder is passed to the task as its listener, so task callbacks go to the holder first,
     * which caches them and then forwards to the caller's listener.
     */
    public void loadFiles(int version, FilesListener listener) {
        resultHolder = new FilesResultHolder(listener);
        FileScanTask scanTask = new FileScanTask(context, resultHolder);

        // The state is set to loading before execute so that a listener swapped in during the scan
        // is not sent a stale result from a previous state.
        resultHolder.startLoading();
        scanTask.execute(version);
    }

    public FileListResult getResult() {
        return resultHolder != null ? resultHolder.getResult() : null;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Runs scanFiles as its background work and passes the outcome or any exception to a weakly
     * held listener.
     */
    static class FileScanTask extends BackgroundTask<Integer, Integer, FileListResult> {
        private final Context context;
        /**
         * Full paths queued during the scan by listing, trimming and MD5 checks, and deleted only
         * after the result is built.
         */
        private final List<String> filesToDelete;
        /**
         * Weak, so the task does not keep the listener alive by itself; the checker holds the
         * holder strongly through its resultHolder field.
         */
        private final WeakReference<FilesListener> listenerRef;

        @Override
        public void onResult(FileListResult result) {
            deliverResult(result);
        }

        @Override
        public void onProgressValues(Integer[] values) {
            publishProgress(values);
        }

        @Override
        public FileListResult runInBackground(Integer params[]) {
            return scanFiles(params);
        }

        /**
         * Constructor
         */
        public FileScanTask(Context context, FilesListener listener) {
            this.context = context;
            this.listenerRef = new WeakReference<FilesListener>(listener);
            this.filesToDelete = new ArrayList<String>();
        }

        /**
         * Scans for files to download and returns the expansion file list
         *
         * @param versions The highest version to scan for, in index 0
         */
        public FileListResult scanFiles(Integer... versions) {
            // Only the first parameter is read; scanning covers versions 2 through this value, so
            // a value below 2 yields empty lists and an OK status.
            int version = versions[0];
            List<String> paths = new ArrayList<String>(), downloadUrls = new ArrayList<String>();
            List<Integer> sizes = new ArrayList<Integer>(), resultVersions = new ArrayList<Integer>();
            List<Boolean> needsDownload = new ArrayList<Boolean>();
            FileListResult.CheckStatus checkStatus = FileListResult.CheckStatus.ESS_OK;
            FileListResult.StorageStatus storageStatus = FileListResult.StorageStatus.ESS_OK;
            SparseBooleanArray completeVersions = new SparseBooleanArray();

            // Get target locations
            File patchFolder = AppUtils.getExternalFilesDirectory(ExpansionConstants.PATCH_TYPE, context),
                    mainFolder = AppUtils.getExternalFilesDirectory(ExpansionConstants.MAIN_TYPE, context);
            // If either external directory is unavailable, both switch to internal storage so that
            // main and patch files always share one storage area.
            if (patchFolder == null || mainFolder == null) {
                patchFolder = AppUtils.getInternalFilesDirectory(ExpansionConstants.PATCH_TYPE, context);
                mainFolder = AppUtils.getInternalFilesDirectory(ExpansionConstants.MAIN_TYPE, context);
            }

            // Ensure both the target directories exist
            patchFolder.mkdirs();
            mainFolder.mkdirs();
            // mkdirs fails quietly, so the result is checked through isDirectory; on failure the
            // lists stay empty and nothing is queued for deletion.
            if (!patchFolder.isDirectory() || !mainFolder.isDirectory()) {
                // If we can't find or create the directories, something is definitely wrong
                checkStatus = FileListResult.CheckStatus.ESS_ERROR;
                storageStatus = FileListResult.StorageStatus.ESS_NO_STORAGE_FOUND;
            } else {
                checkStatus = FileListResult.CheckStatus.ESS_OK;
                collectFiles(
                        patchFolder,
                        mainFolder,
                        version,
                        paths,
                        resultVersions,
                        sizes,
                        downloadUrls,
                        needsDownload,
                        completeVersions
                );

                // Determine if downloads and space are needed
                int totalSize = 0;
                // Sums only entries that need a download; for example sizes 10, 20, 30 with flags
                // true, false, true give 40.
                for (int i = 0; i < needsDownload.size(); i++) {
                    if (needsDownload.get(i)) {
                        totalSize += sizes.get(i);
                    }
                }
                if (totalSize > 0) {
                    checkStatus = FileListResult.CheckStatus.ESS_DOWNLOAD;
                    // Free space is checked only for the patch folder path, using the total of
                    // both folders' downloads.
                    boolean hasSpace = AppUtils.hasFreeSpace(patchFolder.getPath(), totalSize);
                    storageStatus = hasSpace ? FileListResult.StorageStatus.ESS_OK : FileListResult.StorageStatus.ESS_NO_SPACE;
                } else {
                    storageStatus = FileListResult.StorageStatus.ESS_OK;
                }
            }

            // Build result
            FileListResult result = new FileListResult(paths, resultVersions, downloadUrls, sizes, needsDownload, completeVersions, checkStatus, storageStatus);
            // Deletion follows result construction, so files marked invalid are already counted as
            // needing download; File.delete failures are ignored.
            for (String deletePath : this.filesToDelete) {
                new File(deletePath).delete();
            }

            return result;
        }

        /**
         * Fills the five output lists in one fixed order per version, so index i refers to the
         * same file in every list.
         */
        private void collectFiles(File patchFolder, File mainFolder, int version,
                                  List<String> paths, List<Integer> resultVersions, List<Integer> sizes,
                                  List<String> downloadUrls, List<Boolean> needsDownload,
                                  SparseBooleanArray completeVersions) {
            // Prepare path prefixes
            String patchPathPrefix = patchFolder.getPath() + File.separator,
                    filePathPrefix = mainFolder.getPath() + File.separator;

            // Check all files, in version order
            for (int cVersion = 2; cVersion <= version; cVersion++) {
                // Find pack, patches
                Pair<List<String>, List<String>> mainFiles, patchFiles;
                // Each call lists the whole folder again and keeps only names whose number right
                // after "data" or "patch" equals cVersion.
                mainFiles = getFilesForVersion(mainFolder, cVersion);
                patchFiles = getFilesForVersion(patchFolder, cVersion);

                // Only keep reachable files
                removeOutOfRange(mainFiles.first, mainFiles.second,
                        filePathPrefix, 2,
                        true, false);
                // The call above keeps only main-folder data files with suffix 2 and drops all
                // patch files there. This call keeps the patch-folder data file with the highest
                // suffix; for example data3_1.jpg and data3_2.jpg keep only data3_2.jpg. Patch
                // files survive only with a suffix above that and at most 2, so with no data files
                // present patch3_2.jpg stays and patch3_1.jpg goes.
                removeOutOfRange(patchFiles.first, patchFiles.second,
                        patchPathPrefix, 2,
                        false, true);

                // Mark if version is complete
                completeVersions.put(cVersion, (mainFiles.first.size() > 0) && (patchFiles.first.size() > 0));

                // Refill empty file lists
                ensureDefaultFile(mainFiles.first, mainFiles.second, 2, cVersion, ".mp3");
                // Completeness is recorded before these calls, so a default name added here for a
                // missing data file does not make a version count as complete; only the data list
                // gets a default.
                ensureDefaultFile(patchFiles.first, patchFiles.second, 2, cVersion, ".jpg");

                // Add prefixes & build result lists
                prefixAll(paths, mainFiles.first, filePathPrefix);
                prefixAll(paths, mainFiles.second, filePathPrefix);
                prefixAll(paths, patchFiles.first, patchPathPrefix);
                prefixAll(paths, patchFiles.second, patchPathPrefix);
                // Each file gets the version being scanned, in the same order as the paths
                // appended above.
                addRepeated(resultVersions, mainFiles.first, cVersion);
                addRepeated(resultVersions, mainFiles.second, cVersion);
                addRepeated(resultVersions, patchFiles.first, cVersion);
                addRepeated(resultVersions, patchFiles.second, cVersion);
                // Size lookup example: version 3 gives row typeIndex(3) = 2 and data3_2.mp3 gives
                // column 2, so the size is MAIN_TABLE[2][2].
                addTableValues(sizes, mainFiles.first, cVersion, ExpansionConstants.MAIN_TABLE);
                addTableValues(sizes, mainFiles.second, cVersion, ExpansionConstants.PATCH_TABLE);
                addTableValues(sizes, patchFiles.first, cVersion, ExpansionConstants.DATA_TABLE);
                addTableValues(sizes, patchFiles.second, cVersion, ExpansionConstants.DATA_TABLE_ALT);
                // True when the local file is missing or fails the MD5 check, which also queues
                // failed files for deletion.
                addNeedsDownload(needsDownload, mainFiles.first, filePathPrefix);
                addNeedsDownload(needsDownload, mainFiles.second, filePathPrefix);
                addNeedsDownload(needsDownload, patchFiles.first, patchPathPrefix);
                addNeedsDownload(needsDownload, patchFiles.second, patchPathPrefix);
                // Main-folder files get audio URLs and patch-folder files get image URLs; the
                // boolean selects a "patch" rather than "data" name.
                buildUrls(downloadUrls, mainFiles.first, "mp3", cVersion, false);
                buildUrls(downloadUrls, mainFiles.second, "mp3", cVersion, true);
                buildUrls(downloadUrls, patchFiles.first, "jpg", cVersion, false);
                buildUrls(downloadUrls, patchFiles.second, "jpg", cVersion, true);
            }
        }

        private static void prefixAll(List<String> dest, List<String> src, String prefix) {
            for (String item : src) {
                dest.add(prefix + item);
            }
        }

        private static void addRepeated(List<Integer> dest, List<String> src, int v) {
            for (int i = 0; i < src.size(); i++) dest.add(v);
        }

        /**
         * Each table is indexed by typeIndex(version) as row and the file's underscore suffix as
         * column.
         */
        private static void addTableValues(List<Integer> dest, List<String> src, int v, int[][] table) {
            for (String item : src) {
                dest.add(table[typeIndex(v)][parseVersionSuffix(item)]);
            }
        }

        /**
         * Maps a version to a table row: 1, 2, 3 give 0, 1, 2 and anything else gives -1.
         */
        private static int typeIndex(int expVersion) {
            switch (expVersion) {
                case 1: return 0;
                case 2: return 1;
                case 3: return 2;
                default: return -1;
            }
        }

        /**
         * Builds one URL per file from its version and suffix; for example data3_2.mp3 with format
         * "mp3" and alt false gives the base plus "Audio/pt/data3_2.mp3". A suffix of 0 adds
         * nothing, so data3.jpg gives "Images/data3.jpg".
         */
        private static void buildUrls(List<String> dest, List<String> src, String format, int version, boolean alt) {
            for (String item : src) {
                // The scheme is https on Lollipop and later and http before that.
                String url = AppUtils.isLollipopOrLater() ? "https://files.example/" : "http://files.example/";

                String type = alt ? "patch" : "data";
                type += version;
                int num = parseVersionSuffix(item);
                if (num > 0) type += "_" + num;

                switch (format) {
                    case "mp3":
                        url += "Audio/pt/" + type + ".mp3";
                        break;
                    case "jpg":
                        url += "Images/" + type + ".jpg";
                        break;
                }

                dest.add(url);
            }
        }

        private void addNeedsDownload(List<Boolean> result, List<String> paths, String prefix) {
            for (int i = 0; i < paths.size(); i++) {
                String name = paths.get(i);
                result.add(!isFileValid(name, prefix));
            }
        }

        /**
         * Returns true only when the file exists and its computed MD5 equals the stored one. A
         * missing file is simply invalid; an existing file with no stored MD5, a mismatch or a
         * read error is queued for deletion.
         */
        private boolean isFileValid(String entry, String prefix) {
            boolean isValid = false;
            File file = new File(prefix, entry);
            if (file.exists()) {
                String dbMD5 = AppGlobal.getInstance().getDataStore().getMd5(entry), fileMD5;
                if (dbMD5 == null) {
                    this.filesToDelete.add(file.getPath());
                } else {
                    try {
                        fileMD5 = AppUtils.computeMd5(file.getPath());
                        if (fileMD5 != null && fileMD5.equals(dbMD5)) isValid = true;
                        else {
                            this.filesToDelete.add(file.getPath());
                            // Clears the stored MD5 so the mismatched entry no longer has a hash
                            // to match against.
                            AppGlobal.getInstance().getDataStore().setMd5(entry, "");
                        }
                    } catch (IOException e) {
                        this.filesToDelete.add(file.getPath());
                    }
                }
            }
            return isValid;
        }

        /**
         * Trims both lists in place to the allowed suffix range, queues every removed name for
         * deletion and returns how many were removed.
         */
        private int removeOutOfRange(List<String> list, List<String> patches,
                                     String prefix, int maxSuffix,
                                     boolean useMaxAsBase, boolean baseAtLeastOne) {
            // The floor starts at 1 when baseAtLeastOne is set and at 0 otherwise, then is
            // replaced or raised below.
            int erasedCount = 0, minSuffix = baseAtLeastOne ? 1 : 0;

            // Find the lowest suffix to keep
            if (useMaxAsBase) {
                minSuffix = maxSuffix;
            } else {
                // Raises the floor to the highest suffix present even when that is above
                // maxSuffix; a data3_5.jpg next to data3_2.jpg sets the floor to 5, so both are
                // removed.
                for (String item : list) {
                    int version = parseVersionSuffix(item);
                    if (version > minSuffix) minSuffix = version;
                }
            }

            // Find and delete bad files
            for (int i = 0; i < list.size(); i++) {
                int version = parseVersionSuffix(list.get(i));
                if (version < minSuffix || version > maxSuffix) {
                    this.filesToDelete.add(prefix + list.get(i));
                    // Steps the index back so the element shifted into slot i after removal is
                    // checked too.
                    list.remove(i--);
                    erasedCount++;
                }
            }

            for (int i = 0; i < patches.size(); i++) {
                int version = parseVersionSuffix(patches.get(i));
                // Patches need a suffix strictly above the floor, while data files may equal it.
                if (version <= minSuffix || version > maxSuffix) {
                    this.filesToDelete.add(prefix + patches.get(i));
                    patches.remove(i--);
                    erasedCount++;
                }
            }

            return erasedCount;
        }

        /**
         * Adds a placeholder only when the main list is empty; for example pVersion 3, minVersion
         * 2 and ".mp3" add "data3_2.mp3". The patch list is never changed, and the return value is
         * 0 or 1.
         */
        private static int ensureDefaultFile(List<String> mainList, List<String> patchList,
                                             int minVersion, int pVersion, String ext) {
            int addedCount = 0;
            if (mainList.size() == 0) {
                // Prepare file name template
                String lastFile = "data" + Integer.toString(pVersion);
                if (minVersion >= 1) lastFile += "_" + Integer.toString(minVersion);
                mainList.add(lastFile + ext);
                addedCount++;
            } else {
                parseVersionSuffix(mainList.get(0));
            }
            return addedCount;
        }

        private Pair<List<String>, List<String>> getFilesForVersion(File basePath, int version) {
            Pair<List<String>, List<String>> result = listDirectory(basePath);
            List<String> main = filterByVersion(result.first, version, false),
                    patches = filterByVersion(result.second, version, false);
            return new Pair<List<String>, List<String>>(main, patches);
        }

        /**
         * Splits names into data and patch lists by the two regex patterns; other names not
         * starting with a dot are queued for deletion. Hidden names are left alone.
         */
        private Pair<List<String>, List<String>> listDirectory(File basePath) {
            String[] entries = basePath.list();
            List<String> files = new ArrayList<String>();
            List<String> patches = new ArrayList<String>();
            // list returns null when the folder cannot be read, and two empty lists are returned
            // then.
            if (entries == null) return new Pair<List<String>, List<String>>(files, patches);

            for (String entry : entries) {
                if (isDataFile(entry)) files.add(entry);
                else if (isPatchFile(entry)) patches.add(entry);
                else if (!entry.startsWith(".")) {
                    // Marks irrelevant files for deletion
                    this.filesToDelete.add(basePath.getPath() + File.separator + entry);
                }
            }
            return new Pair<List<String>, List<String>>(files, patches);
        }

        private static boolean isDataFile(String str) {
            // Matches names like data3.mp3 or data3_2.jpg; the optional underscore part lets the
            // suffix be absent.
            String pattern = "data\\d+(_\\d+)?(\\.jpg|\\.mp3)";
            return str.matches(pattern);
        }

        private static boolean isPatchFile(String str) {
            // Unlike data files, patch names need an underscore suffix, as in patch3_1.jpg.
            String pattern = "patch\\d+_\\d+(\\.jpg|\\.mp3)";
            return str.matches(pattern);
        }

        /**
         * Reads the digits after the last underscore: patch2_1.jpg gives 1, data3.mp3 gives 0 and
         * a non-digit after the underscore gives -1. It relies on a non-digit following the
         * number, which the extension provides for names that match the patterns.
         */
        private static int parseVersionSuffix(String str) {
            int pos = str.lastIndexOf('_');
            if (pos < 0) return 0;

            // Compute number length
            int size = 0;
            while (Character.isDigit(str.charAt(pos + 1 + size))) size++;

            // Decode the number
            return size == 0 ? -1 : Integer.parseInt(str.substring(pos + 1, pos + 1 + size));
        }

        /**
         * Reads the version digits right after the "data" or "patch" prefix, as in data3_2.jpg
         * giving 3. Only an exact match is kept unless override also admits lower versions.
         */
        private static List<String> filterByVersion(List<String> files, int version, boolean override) {
            List<String> result = new ArrayList<String>();
            for (String fName : files) {
                int size, pos;
                if (isDataFile(fName)) pos = "data".length();
                else if (isPatchFile(fName)) pos = "patch".length();
                else continue;

                // Compute number length
                for (size = 0; Character.isDigit(fName.charAt(pos + size)); size++) {}

                // The patterns require at least one digit after the prefix, so names that reach
                // this point always have a version.
                if (size > 0) {
                    // Decode the number
                    int fVersion = Integer.parseInt(fName.substring(pos, pos + size));
                    // Add to result list
                    if ((fVersion == version) || (override && fVersion < version)) result.add(fName);
                }
            }
            return result;
        }

        /**
         * Passes the result to the base class and then to the listener
         *
         * @param result The value returned by runInBackground()
         */
        public void deliverResult(FileListResult result) {
            // The base class gets the result before the listener does.
            super.onResult(result);

            // The listener is skipped if it has already been collected.
            if (this.listenerRef.get() != null)
                this.listenerRef.get().onFilesToDownloadFound(result);
        }

        /**
         * Calls the base onProgressValues()
         *
         * @param values The values being used
         */
        public void publishProgress(Integer... values) {
            super.onProgressValues(values);
        }

        @Override
        public void handleException(Exception ex) {
            // Exceptions go to the base handler first and then to the listener as a download
            // exception.
            super.handleException(ex);

            if (this.listenerRef.get() != null)
                this.listenerRef.get().onFilesToDownloadException(ex);
        }
    }

    /**
     * Caches the last scan outcome and forwards it to a weakly held listener, replaying it to a
     * listener attached later if no listener has been notified yet.
     */
    static class FilesResultHolder implements FilesListener {
        LoadState state;

        private WeakReference<FilesListener> listenerRef;
        private FileListResult result;
        private Exception error;
        /**
         * Set once a listener has been given the current outcome; cleared by startLoading and when
         * an outcome arrives with no live listener.
         */
        private boolean notified;

        public FilesResultHolder(FilesListener listener) {
            this.setListener(listener);
            this.result = null;
            this.state = LoadState.EHS_INIT;
            this.notified = false;
        }

        public void setListener(final FilesListener listener) {
            listenerRef = new WeakReference<FilesListener>(listener);

            // Replays only a finished outcome that no listener has received, so each outcome is
            // delivered to at most one late listener.
            if (((this.state == LoadState.EHS_SUCCES) || (this.state == LoadState.EHS_ERROR)) && !this.notified && (listener != null)) {
                this.notified = true;
                // new Handler() binds to the calling thread's Looper, so the replay runs later on
                // that thread instead of inside setListener.
                Handler handler = new Handler();
                final FilesResultHolder self = this;
                handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A null result means the error path was taken, since each outcome
                            // method clears the other field.
                            if (self.getResult() != null) {
                                listener.onFilesToDownloadFound(self.getResult());
                            } else {
                                listener.onFilesToDownloadException(self.getError());
                            }
                        }
                    }
                );
            }
        }

        /**
         * Clearing notified lets the next outcome be replayed to a listener attached after it
         * arrives.
         */
        public void startLoading() {
            this.notified = false;
            this.state = LoadState.EHS_LOADING;
        }

        public FileListResult getResult() {
            return result;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public void onFilesToDownloadFound(FileListResult result) {
            this.state = LoadState.EHS_SUCCES;
            this.result = result;
            this.error = null;

            if ((this.listenerRef != null) && (this.listenerRef.get() != null)) {
                this.notified = true;
                this.listenerRef.get().onFilesToDownloadFound(result);
            } else {
                // Leaves notified false so a later setListener can still deliver this result.
                this.notified = false;
            }
        }

        @Override
        public void onFilesToDownloadException(Exception ex) {
            this.state = LoadState.EHS_ERROR;
            this.error = ex;
            this.result = null;

            if ((this.listenerRef != null) && (this.listenerRef.get() != null)) {
                this.notified = true;
                this.listenerRef.get().onFilesToDownloadException(ex);
            } else {
                this.notified = false;
            }
        }

        public enum LoadState {
            EHS_INIT,
            EHS_LOADING,
            EHS_SUCCES,
            EHS_ERROR
        }
    }

    public interface FilesListener {
        void onFilesToDownloadFound(FileListResult result);

        void onFilesToDownloadException(Exception ex);
    }

    /**
     * Keeps every scanned path and version, plus separate lists holding only the entries that need
     * downloading.
     */
    public static final class FileListResult {
        private List<String> downloadPaths;
        private List<String> downloadUrls;
        private List<Integer> sizes;
        private List<Integer> versions;
        private List<String> allPaths;
        private List<Integer> allVersions;
        private SparseBooleanArray completeVersions;
        final private FileListResult.CheckStatus checkStatus;
        final private FileListResult.StorageStatus storageStatus;

        /**
         * Creates a list of all items that need to be downloaded
         *
         * @param paths               The list with the file names to be processed
         * @param versions            The list with the file versions matching the files list's
         * @param downloadUrls        The list with the download URLs matching the files list's
         * @param sizes               The list with the sizes associated with the files to be processed
         * @param needDownload        The list that indicates if that file needs to be downloaded
         * @param completeVersions    The list of booleans indicating if a version is complete (normal files)
         * @param checkStatus         Status of the check
         * @param storageStatus       The status on the free space
         */
        public FileListResult(List<String> paths, List<Integer> versions, List<String> downloadUrls,
                              List<Integer> sizes, List<Boolean> needDownload,
                              SparseBooleanArray completeVersions,
                              FileListResult.CheckStatus checkStatus,
                              FileListResult.StorageStatus storageStatus) {
            // Save status
            this.checkStatus = checkStatus;
            this.storageStatus = storageStatus;

            // Check lengths
            int length = paths.size();
            // versions is not checked here, but it must have at least as many entries as paths
            // because the loop reads it by the same index.
            if ((downloadUrls.size() != length) || (sizes.size() != length) || (needDownload.size() != length)) {
                throw new IllegalArgumentException("list sizes don't match");
            }

            // Create the memory for the lists
            this.downloadPaths = new ArrayList<String>();
            this.downloadUrls = new ArrayList<String>();
            this.sizes = new ArrayList<Integer>();
            this.versions = new ArrayList<Integer>();
            this.allPaths = new ArrayList<String>();
            this.allVersions = new ArrayList<Integer>();

            // Save all paths && filtered paths
            for (int i = 0; i < length; i++) {
                // Entries flagged for download go to the download lists at the same position, so
                // download index i is the i-th flagged entry, not index i of the input.
                if (needDownload.get(i)) {
                    this.downloadPaths.add(paths.get(i));
                    this.downloadUrls.add(downloadUrls.get(i));
                    this.sizes.add(sizes.get(i));
                    this.versions.add(versions.get(i));
                }
                this.allPaths.add(paths.get(i));
                this.allVersions.add(versions.get(i));
            }
            this.completeVersions = completeVersions;
        }

        /**
         * Gets the number of paths that the item has
         *
         * @return The number of paths in the download list of the item
         */
        public int getDownloadCount() {
            return (this.downloadPaths == null) ? 0 : this.downloadPaths.size();
        }

        /**
         * Get the path for an item
         *
         * @param index The item's index from where the path will be retrieved
         * @return A String with the path name or NULL if the path is invalid
         */
        public String getDownloadPath(int index) {
            if ((this.downloadPaths == null) || (index < 0) || (index >= this.downloadPaths.size()))
                return null;
            return this.downloadPaths.get(index);
        }

        /**
         * Get the download URL for an item
         *
         * @param index The item's index from where the path will be retrieved
         * @return A String with the path name or NULL if the path is invalid
         */
        public String getDownloadUrl(int index) {
            if ((this.downloadUrls == null) || (index < 0) || (index >= this.downloadUrls.size()))
                return null;
            return this.downloadUrls.get(index);
        }

        /**
         * Get the download URL with '.md5' ending for an item
         *
         * @param index The item's index from where the path will be retrieved
         * @return A String with the filename/URL or NULL if the path is invalid
         */
        public String getMd5Url(int index) {
            if ((this.downloadUrls == null) || (index < 0) || (index >= this.downloadUrls.size()))
                return null;
            // The checksum URL is the download URL with ".md5" added.
            return this.downloadUrls.get(index) + ".md5";
        }

        /**
         * Get the size assigned to an item
         *
         * @param index The item's index from where the size will be retrieved
         * @return The size of the item or 0 if it wasn't found
         */
        public int getSize(int index) {
            return (this.sizes == null) || (index < 0) || (index >= this.sizes.size()) ? 0 : this.sizes.get(index);
        }

        /**
         * Get the version of an item that needs to be downloaded
         *
         * @param index The item's index from where the version will be retrieved
         * @return The version of the item or -1 if not found
         */
        public int getVersion(int index) {
            return (this.versions == null) || (index < 0) || (index >= this.versions.size()) ? -1 : this.versions.get(index);
        }

        /**
         * True only if every entry needing download has a version above the argument; with nothing
         * to download it returns true.
         */
        public boolean isNewerThan(int version) {
            for (Integer itemVersion : this.versions) {
                if (itemVersion <= version) return false;
            }
            return true;
        }

        /**
         * Version 1 always counts as complete; for higher versions, every version from 2 up must
         * be marked complete, and SparseBooleanArray.get returns false for missing keys.
         */
        public boolean isVersionComplete(int version) {
            if (version == 1) return true;
            if (this.completeVersions == null) return false;
            boolean result = true;
            // Pack version starts on 2
            for (int checkVersion = 2; checkVersion <= version; checkVersion++)
                result = result && this.completeVersions.get(checkVersion);
            return result;
        }

        public int getAllCount() {
            return (this.allPaths == null) ? 0 : this.allPaths.size();
        }

        public String getAllPath(int index) {
            if ((this.allPaths == null) || (index < 0) || (index >= this.allPaths.size()))
                return null;
            return this.allPaths.get(index);
        }

        public List<String> findPathsContaining(String pattern, int pVersion) {
            List<String> result;
            if (this.allPaths == null) {
                result = null;
            } else {
                result = new ArrayList<String>();
                for (int idx = 0; idx < this.allPaths.size(); idx++) {
                    // Compares the unboxed version with pVersion and then keeps paths containing
                    // the pattern as a plain substring; the list is empty rather than null when
                    // nothing matches.
                    if (this.allVersions.get(idx) != pVersion) continue;
                    String curPath = this.allPaths.get(idx);
                    if (curPath.contains(pattern)) result.add(curPath);
                }
            }
            return result;
        }

        public CheckStatus getCheckStatus() {
            return this.checkStatus;
        }

        public enum CheckStatus {
            ESS_OK, ESS_DOWNLOAD, ESS_ERROR
        }

        public enum StorageStatus {
            ESS_OK, ESS_NO_SPACE, ESS_NO_STORAGE_FOUND
        }
    }
}
