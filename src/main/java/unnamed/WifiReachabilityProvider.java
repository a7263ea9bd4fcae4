/*
 * Checks whether the probe host is reachable and shows banner ads in inflated card views once it
 * is. start or refresh runs a test through NetworkUtils, which reports back through the listener
 * methods at the end of the class. A positive result stores reachable, loads an ad into the
 * current AdView and forwards the result to the registered ReachabilityListener. getView replaces
 * the adView field on each call, so later size changes, refreshes, pause and resume reach only the
 * most recent view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The app's native ad provider. It probes the internet host (NetworkUtils), and once that answers
 * it loads an ad into each card view it hands out. Only the newest ad view is paused, resumed and
 * refreshed.
 */
public class WifiReachabilityProvider extends ReachabilityProvider implements NetworkUtils.ReachabilityTestListener {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/3333333333";

    private final Context context;
    private ReachabilityListener listener;
    private boolean started;
    private boolean testing;
    private boolean hasResult;
    private boolean reachable;
    /**
     * MATCH_PARENT until setSize is called; getView uses these as the layout size of each AdView
     * it adds.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private AdView adView;

    public WifiReachabilityProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setListener(ReachabilityListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        started = true;
        runTest();
    }

    @Override
    public boolean hasResult() {
        return hasResult;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The sizes are kept even when no view exists yet, so the next getView picks them up.
        if (adView != null && adView.getLayoutParams() != null) {
            adView.getLayoutParams().width = width;
            adView.getLayoutParams().height = height;
            adView.requestLayout();
        }
    }

    /**
     * Inflates a new card view; its ad is loaded now when the host was reachable, else after the
     * next successful test.
     */
    @Override
    public View getView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_native_ad, null, false);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.ad_container);

        // Each call builds a fresh AdView and overwrites the field, after which the earlier view
        // is no longer paused, resumed or reloaded here.
        adView = new AdView(activity.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        container.addView(adView, new FrameLayout.LayoutParams(width, height));
        if (reachable) {
            loadAd();
        }
        return view;
    }

    @Override
    public void refresh() {
        // With no view yet or no positive result, a refresh retests instead, and the result
        // callback loads the ad if the host answers.
        if (reachable && adView != null) {
            loadAd();
        } else {
            runTest();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    private void runTest() {
        // One test at a time; a refresh during a test waits for its result.
        if (!testing) {
            testing = true;
            NetworkUtils.testReachability(this, NetworkUtils.getProbeHost());
        }
    }

    private void loadAd() {
        try {
            // Failures while building or loading the request are logged as non-fatal and not
            // rethrown.
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            AnalyticsTracker.logException(e, false);
        }
    }

    // NetworkUtils.ReachabilityTestListener

    @Override
    public Context getContext() {
        // NetworkUtils receives the application context kept by the constructor.
        return context;
    }

    @Override
    public void onReachabilityTestStarted() {
    }

    @Override
    public void onReachabilityTestResult(boolean reachable) {
        // hasResult stays true after the first result, but reachable is overwritten by each one,
        // so a failed retest stops getView and refresh from loading ads.
        this.hasResult = true;
        this.reachable = reachable;
        if (reachable && adView != null) {
            loadAd();
        }
        if (listener != null) {
            listener.onReachabilityTestResult(reachable);
        }
    }

    @Override
    public void onReachabilityTestError(Exception e) {
        AnalyticsTracker.logException(e, false);
    }

    @Override
    public void onReachabilityTestStopped() {
        // Only this clears testing, so runTest starts no new test until the running one reports
        // that it stopped.
        testing = false;
    }
}
