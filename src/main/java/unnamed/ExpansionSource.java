package unnamed;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An expansion container: one file holding many entries. It starts with a table, a big-endian
 * int count followed by count pairs of big-endian ints (entry id, offset of the entry from the
 * start of the container), offsets rising; the entries follow back to back, each one ending where
 * the next begins and the last at the end of the container.
 */
public abstract class ExpansionSource extends IndexReader {

    /**
     * @return the entry's range in the container, or null when there is no such entry
     */
    public abstract FileRange openFileDescriptor(int id) throws IOException;

    @Override
    public EntryInfo openEntry(int id) throws IOException {
        return openFileDescriptor(id);
    }

    /**
     * Reads the table at the start of a container.
     *
     * @param bufferKb size of the read buffer, in KB
     * @return (id, offset) pairs in table order, or null for an empty container
     */
    protected List<Pair<Integer, Integer>> readEntries(InputStream stream, int bufferKb) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream, bufferKb * 1024));
        int count;
        try {
            count = in.readInt();
        } catch (EOFException ex) {
            return null;
        }

        List<Pair<Integer, Integer>> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            int offset = in.readInt();
            entries.add(new Pair<>(id, offset));
        }
        return entries;
    }
}
