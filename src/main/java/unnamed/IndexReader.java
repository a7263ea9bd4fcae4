package unnamed;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the entries of a content index by id: as a stream, or as a file range that a player can
 * read straight from the file.
 */
public abstract class IndexReader {

    public abstract boolean hasEntry(int id);

    /**
     * @return a stream over the entry's bytes only, or null when there is no such entry
     */
    public abstract InputStream openStream(int id) throws IOException;

    /**
     * @return the entry's place in an open file, or null when there is no such entry; the caller
     * closes it
     */
    public abstract EntryInfo openEntry(int id) throws IOException;

    /**
     * Builds the index of one content type. IndexWorker calls it on its worker thread, once per
     * type; a reader that needs no index does nothing.
     */
    void index(Context context, IndexContent.SearchType type) throws IOException {
    }

    /**
     * The reader of one content type, once indexed; null if that type was not indexed. A reader
     * that is not split by type serves every type itself.
     */
    IndexReader getReader(IndexContent.SearchType type) {
        return this;
    }

    /**
     * An entry as length bytes from offset in an open file.
     */
    public static class EntryInfo {
        public final FileDescriptor fileDescriptor;
        public final long offset;
        public final long length;

        public EntryInfo(FileDescriptor fileDescriptor, long offset, long length) {
            this.fileDescriptor = fileDescriptor;
            this.offset = offset;
            this.length = length;
        }

        /**
         * Releases the file the descriptor belongs to.
         */
        public void close() throws IOException {
        }
    }
}
