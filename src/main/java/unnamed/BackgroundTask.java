package unnamed;

import android.os.AsyncTask;

/**
 * The app's background task: {@link #runInBackground} runs on a worker thread; progress, the
 * result and any exception it throws are handed to the main thread. Only one of onResult and
 * handleException runs.
 */
public abstract class BackgroundTask<P, G, R> {

    private final Worker task = new Worker();

    private final class Worker extends AsyncTask<P, G, R> {
        private Exception error;

        @SafeVarargs
        @Override
        protected final R doInBackground(P... params) {
            try {
                return runInBackground(params);
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(G... values) {
            onProgressValues(values);
        }

        @Override
        protected void onPostExecute(R result) {
            if (error != null) {
                handleException(error);
            } else {
                onResult(result);
            }
        }

        void publish(G[] values) {
            publishProgress(values);
        }
    }

    /** Runs on a worker thread. */
    public abstract R runInBackground(P... params) throws Exception;

    /** Called from runInBackground: hands values to onProgressValues on the main thread. */
    public void publishProgress(G... values) {
        task.publish(values);
    }

    public void onProgressValues(G... values) {
    }

    public void onResult(R result) {
    }

    public void handleException(Exception e) {
    }

    @SafeVarargs
    public final BackgroundTask<P, G, R> execute(P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }
}
