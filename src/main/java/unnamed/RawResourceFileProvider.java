/*
 * Serves numbered entries packed into one raw resource, chosen by expansion id as the main or
 * patch resource. Construction reads the entry table once and builds a map from entry id to its
 * byte offset and length inside the resource. openStream skips to an entry and limits reading to
 * its length; openFileDescriptor returns a slice of the resource's file descriptor covering only
 * that entry.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Pair;
import android.util.SparseArray;

import org.apache.commons.io.input.BoundedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RawResourceFileProvider extends ExpansionSource {
    private final Context context;
    /**
     * Maps entry id to the resource id as a string and an (offset, length) pair relative to the
     * start of the resource.
     */
    private SparseArray<Pair<String, Pair<Integer, Integer>>> offsets = null;
    int resourceId;

    private RawResourceFileProvider(Context context, String expId) throws IOException {
        this.context = context;
        this.resourceId = resourceIdFor(expId);
        if (this.offsets == null) {
            this.offsets = new SparseArray<Pair<String, Pair<Integer, Integer>>>();
            this.loadOffsets();
        }
    }

    @Override
    public InputStream openStream(int id) throws IOException {
        Pair<String, Pair<Integer, Integer>> mapping = this.offsets.get(id);
        if (mapping == null) return null;

        InputStream base = context.getResources().openRawResource(this.resourceId);
        // Bytes are counted from the start of the resource, so the stream is opened fresh and
        // skipped forward on each call.
        base.skip(mapping.second.first);
        return new BoundedInputStream(base, mapping.second.second);
    }

    @Override
    public boolean hasEntry(int id) {
        return this.offsets.get(id) != null;
    }

    @Override
    public FileRange openFileDescriptor(int id) throws IOException {
        Pair<String, Pair<Integer, Integer>> mapping = this.offsets.get(id);
        if (mapping == null) return null;

        // Open description
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(this.resourceId);
        // Add relative offset
        long offset = mapping.second.first + descriptor.getStartOffset();
        // The entry offset is relative to the resource, while the descriptor covers the whole
        // package file, so the resource's start offset is added above.
        long length = mapping.second.second;
        // Create FileRange wrapper
        FileRange result = new FileDescriptorSlice(descriptor, (int) offset, (int) length);
        // Assign extra package path
        result.setPackagePath(context.getPackageResourcePath());

        return result;
    }

    /**
     * Each table pair is (entry id, offset), and lengths come from consecutive offsets, so entries
     * must be in ascending offset order. With (7, 100) and (9, 250) in a 400-byte resource, entry
     * 7 gets 150 bytes and entry 9 gets 150 bytes.
     */
    private int loadOffsets() throws IOException {
        int entryCount = 0;
        InputStream baseStream = context.getResources().openRawResource(this.resourceId);

        List<Pair<Integer, Integer>> offsets;
        try {
            offsets = readEntries(baseStream, 3);
        } finally {
            // The table stream is closed even if reading it throws.
            baseStream.close();
        }

        if (offsets != null) {
            // Each entry's length runs up to the next entry's offset, the last one up to the end of the resource
            for (int i = 0; i < offsets.size(); i++) {
                Pair<Integer, Integer> entry = offsets.get(i);
                long length;
                if (i < offsets.size() - 1) {
                    Pair<Integer, Integer> nextEntry = offsets.get(i + 1);
                    length = nextEntry.second - entry.second;
                } else {
                    AssetFileDescriptor resourceDescriptor = context.getResources().openRawResourceFd(this.resourceId);
                    length = resourceDescriptor.getLength() - entry.second;
                    resourceDescriptor.close();
                }

                this.offsets.put(entry.first, new Pair(
                    Integer.toString(this.resourceId),
                    new Pair(entry.second, (int) length)
                ));
            }

            entryCount += offsets.size();
        }
        return entryCount;
    }

    /**
     * Any id other than the main or patch type gives resource id 0.
     */
    private static int resourceIdFor(String expId) {
        return expId.equals(ExpansionConstants.MAIN_TYPE)
            ? R.raw.exp_main : expId.equals(ExpansionConstants.PATCH_TYPE)
            ? R.raw.exp_patch : 0;
    }

    public static final class RawResourceFactory extends ExpansionSourceFactory {
        public RawResourceFactory(int version) {
            super(null, null, version);
        }

        @Override
        public ExpansionSource createSource(Context context, String expId) throws IOException {
            return new RawResourceFileProvider(context, expId);
        }
    }

    static class FileDescriptorSlice extends FileRange {
        private final AssetFileDescriptor descriptor;

        public FileDescriptorSlice(AssetFileDescriptor descriptor, int offset, int length) {
            super(descriptor.getFileDescriptor(), offset, length);
            this.descriptor = descriptor;
        }

        @Override
        public void close() throws IOException {
            // Closing releases the AssetFileDescriptor, which owns the underlying file descriptor.
            this.descriptor.close();
        }
    }

}
