/*
 * Serves the entries of one pack file as byte ranges. The constructor reads the file's entry table
 * once and turns each entry's start offset into an (offset, length) pair; openStream and
 * openFileDescriptor then look up that pair by entry id, and both return null for an unknown id.
 * FileFactory picks the main or patch file by expansion id and builds a source only when that file
 * exists.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import org.apache.commons.io.input.BoundedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Serves the entries of a downloaded pack file: the file counterpart of RawResourceFileProvider.
 */
public class PackFileSource extends ExpansionSource {
    private final File file;
    /**
     * Entry id to (offset, length) in the file.
     */
    private final SparseArray<Pair<Long, Long>> offsets = new SparseArray<>();

    public PackFileSource(File file) throws IOException {
        this.file = file;
        loadOffsets();
    }

    @Override
    public boolean hasEntry(int id) {
        return offsets.get(id) != null;
    }

    @Override
    public InputStream openStream(int id) throws IOException {
        Pair<Long, Long> range = offsets.get(id);
        if (range == null) return null;

        FileInputStream stream = new FileInputStream(file);
        // Seeks to the entry's start; BoundedInputStream then stops after the entry's length, so
        // the caller reads only this entry and must close the stream.
        stream.getChannel().position(range.first);
        return new BoundedInputStream(stream, range.second);
    }

    @Override
    public FileRange openFileDescriptor(int id) throws IOException {
        Pair<Long, Long> range = offsets.get(id);
        if (range == null) return null;

        final FileInputStream stream = new FileInputStream(file);
        // The descriptor is that of the whole file, with the entry's offset and length telling the
        // reader where to read; it stays valid until close() closes the stream.
        FileRange result = new FileRange(stream.getFD(), (int) (long) range.first, (int) (long) range.second) {
            @Override
            public void close() throws IOException {
                stream.close();
            }
        };
        result.setPackagePath(file.getPath());
        return result;
    }

    private void loadOffsets() throws IOException {
        List<Pair<Integer, Integer>> entries;
        InputStream stream = new FileInputStream(file);
        try {
            entries = readEntries(stream, 3);
        } finally {
            stream.close();
        }
        // With no entry table nothing is mapped, so hasEntry is false for every id.
        if (entries == null) return;

        // Each entry runs up to the next one's offset, the last one up to the end of the file.
        for (int i = 0; i < entries.size(); i++) {
            long offset = entries.get(i).second;
            // Lengths come from consecutive offsets, so the table must list entries in offset
            // order: entries at 100 and 400 in a 1000-byte file get lengths 300 and 600.
            long end = i < entries.size() - 1 ? entries.get(i + 1).second : file.length();
            offsets.put(entries.get(i).first, new Pair<>(offset, end - offset));
        }
    }

    /**
     * Opens a pack's container files where they exist.
     */
    public static final class FileFactory extends ExpansionSourceFactory {
        public FileFactory(File mainFile, File patchFile, int version) {
            super(mainFile, patchFile, version);
        }

        @Override
        public ExpansionSource createSource(Context context, String expId) throws IOException {
            File file = ExpansionConstants.MAIN_TYPE.equals(expId) ? mainFile
                    : ExpansionConstants.PATCH_TYPE.equals(expId) ? patchFile : null;
            // Any other expId, or a file that is absent, gives null rather than an exception.
            return (file != null && file.isFile()) ? new PackFileSource(file) : null;
        }
    }
}
