package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * Indexes one source in the background, one content type after another, and reports the progress
 * and the end, exactly once, on the main thread.
 */
public class IndexWorker<T extends IndexReader> {
    /**
     * Served for a type whose index is not (yet) built: it has no entries.
     */
    private static final IndexReader EMPTY = new IndexReader() {
        @Override
        public boolean hasEntry(int id) {
            return false;
        }

        @Override
        public InputStream openStream(int id) {
            return null;
        }

        @Override
        public EntryInfo openEntry(int id) {
            return null;
        }
    };

    private final IndexWorkerListener listener;
    private final T source;

    public IndexWorker(IndexWorkerListener listener, T source) {
        this.listener = listener;
        this.source = source;
    }

    public void start() {
        new IndexingTask().execute();
    }

    /**
     * Never null: before its type is indexed, or when indexing it failed, the reader is empty.
     */
    public IndexReader getSource(IndexContent.SearchType type) {
        IndexReader reader = source.getReader(type);
        return reader != null ? reader : EMPTY;
    }

    public interface IndexWorkerListener {
        void onIndexProgress(int progress, int total);

        /**
         * @param error null when indexing succeeded
         */
        void onIndexComplete(Exception error);

        Context getContext();
    }

    /**
     * Progress is the number of content types indexed so far, out of all of them.
     */
    private final class IndexingTask extends BackgroundTask<Void, Integer, Void> {
        private final Context context = listener.getContext();

        @Override
        public Void runInBackground(Void... params) throws Exception {
            IndexContent.SearchType[] types = IndexContent.SearchType.values();
            for (int i = 0; i < types.length; i++) {
                source.index(context, types[i]);
                publishProgress(i + 1, types.length);
            }
            return null;
        }

        @Override
        public void onProgressValues(Integer... values) {
            listener.onIndexProgress(values[0], values[1]);
        }

        @Override
        public void onResult(Void result) {
            listener.onIndexComplete(null);
        }

        @Override
        public void handleException(Exception e) {
            listener.onIndexComplete(e);
        }
    }
}
