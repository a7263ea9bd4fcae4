// Stand-in for Play services' PendingResult of a games call (its type is never named in the app).
// The local store answers at once; a callback is still delivered later on the main thread, as the
// real one is.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class GamesPendingResult<R> {
    private final R result;

    GamesPendingResult(R result) {
        this.result = result;
    }

    /** Await: the result (called off the main thread by the app). */
    public R a() {
        return result;
    }

    /** Sets the callback, run on the main thread. */
    public void a(final auu<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }
}
