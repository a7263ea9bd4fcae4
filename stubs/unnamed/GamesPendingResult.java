// Stand-in for Play services' PendingResult of a games call (its type is never named in the app).
// The local store answers at once; a callback is still delivered later on the main thread, as the
// real one is.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ResultCallback;

public final class GamesPendingResult<R> {
    private final R result;

    public GamesPendingResult(R result) {
        this.result = result;
    }

    /** The result (called off the main thread by the app). */
    public R await() {
        return result;
    }

    /** The callback runs on the main thread. */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
