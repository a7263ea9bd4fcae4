package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A source of the native ad shown in ad cards. It starts by testing whether the internet is
 * reachable, tells its listener the result, and then hands out its ad view.
 */
public abstract class ReachabilityProvider {
    /**
     * Told the outcome of the provider's reachability test, on the main thread.
     */
    public interface ReachabilityListener {
        void onReachabilityTestResult(boolean reachable);
    }

    public abstract void setListener(ReachabilityListener listener);

    public abstract boolean isStarted();

    public abstract void start();

    /**
     * True once a reachability test has finished, reachable or not.
     */
    public abstract boolean hasResult();

    /**
     * The size the ad view should take, in pixels.
     */
    public abstract void setSize(int width, int height);

    /**
     * A new ad view for the activity, to be added to a card.
     */
    public abstract View getView(Activity activity);

    /**
     * Loads a new ad when the internet is reachable, else tests again.
     */
    public abstract void refresh();

    public abstract void pause();

    public abstract void resume();
}
