/*
 * Runs a one-time background warm-up of the word database and the progress session, and reports
 * progress and completion to a listener the caller supplies. initialize checks a static flag, so a
 * call made while a run is pending returns at once. The task clears the flag when it reports a
 * result or an exception, so a later call starts a fresh run. Progress reads 50 after the database
 * is opened and closed, and 100 after the session lookup.
 */
package unnamed;

import android.content.Context;

public class DatabaseInitializer {
    /**
     * Shared by all calls: true from the moment initialize starts a task until that task reports a
     * result or an exception.
     */
    private static boolean initialized = false;
    public interface InitListener {
        Context getContext();
        void onInitProgress(int percentage);
        void onInitFinished(Exception e);
    }

    public static void initialize(InitListener listener) {
        if (initialized) {
            // prevent duplications
            return;
        }

        initialized = true;

        InitTask task = new InitTask(listener);
        task.execute();
    }

    static class InitTask extends BackgroundTask<Void, Integer, Boolean> {
        private final InitListener listener;

        public InitTask(InitListener listener) {
            this.listener = listener;
        }

        @Override
        public Boolean runInBackground(Void... params) {
            WordDatabase.getInstance(listener.getContext()).open();
            WordDatabase.getInstance(null).close();
            publishProgress(50);
            ProgressSession.getInstance(listener.getContext());
            publishProgress(100);
            return true;
        }

        @Override
        public void onProgressValues(Integer... p) {
            super.onProgressValues(p);
            listener.onInitProgress(p[0]);
        }

        @Override
        public void onResult(Boolean result) {
            super.onResult(result);
            // The completion callback receives null on success.
            listener.onInitFinished(result ? null : new RuntimeException("Initialization failed"));
            // Clearing the flag after the callback lets a later initialize call start a new run;
            // handleException below does the same on failure.
            initialized = false;
        }

        @Override
        public void handleException(Exception e) {
            super.handleException(e);
            if (listener != null) {
                listener.onInitFinished(e);
            } else {
                e.printStackTrace();
            }
            initialized = false;
        }
    }
}
