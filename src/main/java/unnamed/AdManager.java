package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Manages the banner ads and the ad provider.
 */
public class AdManager implements NetworkUtils.ReachabilityTestListener, ReachabilityProvider.ReachabilityListener {

    /**
     * A listener interface for getting notified when a banner is available.
     */
    public interface BannerAdListener {
        /**
         * Called with the result of the reachability test.
         */
        public void onBannerAdAvailable(boolean available);
    }

    // promotional icons, indexed by screen size class
    private final static int[] bannerIcons = {
        2130837622,
        2130837623,
        2130837624,
        2130837625
    };

    private final boolean debug;
    private final Context context;
    private ReachabilityProvider adProvider;
    private final SparseArray<AdView> adViews;
    private AdRequest defaultRequest;
    private AdRequest alternateRequest;
    private final long creationTime;

    /**
     * A weak reference, so this manager does not keep the listener alive. onReachabilityTestResult
     * checks that it is still there before calling it.
     */
    private WeakReference<BannerAdListener> listener;
    private boolean reachable;
    private boolean loaded;
    private boolean pendingShow;

    /** 
     * Retrieve the default request, building it on first use.
     *
     * @return the default request
     */
    private AdRequest getDefaultRequest() {
        // Built once and reused for every top banner.
        if (null == defaultRequest) {
            AdRequest.Builder adb = new AdRequest.Builder();
            configureBuilder(adb);
            defaultRequest = adb.build();
        }
        return defaultRequest;
    }

    /** 
     * Build a new alternate request.
     * 
     * @return the alternate request
     */
    private AdRequest getAlternateRequest() {
        // Unlike the default request, a new one is built on every call, so each bottom banner
        // loads with a fresh request.
        AdRequest.Builder adb = new AdRequest.Builder();
        configureBuilder(adb);
        alternateRequest = adb.build();
        return alternateRequest;
    }

    /**
     * Configure a builder. Currently does nothing.
     *
     * @param adb the ads request builder
     */
    private static void configureBuilder(AdRequest.Builder adb) {
    }

    /**
     * Build an ad manager for a given context.
     *
     * @param context the app's context
     */
    public AdManager(Context context) {
        this.context = context;
        adViews = new SparseArray<AdView>();

        debug = false;

        defaultRequest = null;
        alternateRequest = null;

        creationTime = System.currentTimeMillis();
        listener = null;
        reachable = false;
    }

    /**
     * Configure the adManager.
     *
     * @param adListener the object to notify upon availability
     */
    public void configureRequest(final BannerAdListener adListener) {
        // For premium or ad-free users no listener is stored and no test runs, so
        // onBannerAdAvailable is never called for them.
        if (!AppGlobal.getInstance().getDataStore().isUpdateAvailable() && !AppGlobal.getInstance().getDataStore().isAdFree()) {
            listener = new WeakReference<BannerAdListener>(adListener);

            if (reachable) { // already known to be reachable
                // A result that is already known is still delivered through a posted Runnable, so
                // the listener runs after this method returns. new Handler() binds to the calling
                // thread's Looper, so this must be called on a thread that has one.
                Handler adHandler = new Handler();
                adHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        adListener.onBannerAdAvailable(true);
                    }
                });
            } else { // test the reachability, the result arrives in onReachabilityTestResult
                String hostname = NetworkUtils.getProbeHost() ;
                // The result arrives in onReachabilityTestResult, which also caches it for later
                // calls.
                NetworkUtils.testReachability(this, hostname);
            }
        }
    }

    /**
     * Show the promotional icon and caption for this screen size.
     *
     * @param context the application context, typically the Activity
     * @param forceDefault force the default icon
     * @param iv ImageView to set
     * @param caption the TextView to set
     */
    public static void showIcon(Context context, boolean forceDefault, ImageView iv, TextView caption) {
        if (!AppGlobal.getInstance().getDataStore().isUpdateAvailable() && !AppGlobal.getInstance().getDataStore().isAdFree()) {
            Pair<Integer, Integer> theIcon = iconAndTextFor(context, forceDefault);
            iv.setImageResource(theIcon.first);
            caption.setText(context.getString(theIcon.second));
        }
    }

    /**
     * Add the top banner to an activity.
     *
     * @param containerId the id of the container view for the banner
     */
    public void showTopBanner(int containerId, Activity activity) {
        if (!AppGlobal.getInstance().getDataStore().isUpdateAvailable() && !AppGlobal.getInstance().getDataStore().isAdFree()) {
            AdSize adSize = AdSize.SMART_BANNER;

            Resources res = activity.getResources();
            int width = res.getDimensionPixelSize(2131361956);
            int height = res.getDimensionPixelSize(2131361955);

            String master_archive_1024x88 = "ca-app-pub-0000000000000000/1111111111" ;
            // The top banner always uses slot 1, the slot that hideBanner, pauseTopBanner and
            // resumeTopBanner act on.
            placeAd(1, containerId, activity, master_archive_1024x88, adSize, width, height, getDefaultRequest(), true);
        }
    }

    /**
     * Place a bottom banner ad.
     *
     * @param slot the adView slot, also used as the id of the container view
     */
    public void showBottomBanner(int slot, Activity activity) {
        if (!AppGlobal.getInstance().getDataStore().isUpdateAvailable() && !AppGlobal.getInstance().getDataStore().isAdFree()) {
            AdSize adSize = screenSizeClass(activity);

            Resources res = activity.getResources();

            int width = res.getDimensionPixelSize(2131361815);
            int height = res.getDimensionPixelSize(2131361814);

            String normal_complex_728x90 = "ca-app-pub-0000000000000000/2222222222";
            // The slot number also serves as the container view id.
            placeAd(slot, slot, activity, normal_complex_728x90, adSize, width, height, getAlternateRequest(), true);
        }
    }

    /**
     * Remove the banner in a slot from its container and destroy it.
     *
     * @param slotContainer the id of the container holding the slot
     * @param slot the slot ID
     * @param activity the activity whose view we are modifying
     */
    public void removeBanner(int slotContainer, int slot, Activity activity) {
        // The slot entry is removed even when no view exists or the container is not found.
        AdView adView = adViews.get(slot);
        if (null != adView) {
            ViewGroup adFrame = (ViewGroup)activity.findViewById(slotContainer);
            if (null != adFrame) {
                adFrame.removeView(adView);
            }
            adView.removeAllViews();
            adView.destroy();
        }
        adViews.remove(slot);
    }

    /**
     * Hide the banner in slot 1.
     *
     * @param containerView the id of the container holding the banner
     * @param activity the activity whose view we are modifying
     */
    public void hideBanner(int containerView, Activity activity) {
        removeBanner(containerView, 1, activity);
    }

    /**
     * Pause the banner in a slot.
     *
     * @param slot the slot ID
     */
    public void pauseBanner(int slot) {
        AdView adView = adViews.get(slot);
        if (null != adView) {
            adView.pause();
        }
    }

    /**
     * Pause the top banner.
     */
    public void pauseTopBanner() {
        pauseBanner(1);
    }

    /**
     * Resume the banner in a slot.
     *
     * @param slot the slot ID
     */
    public void resumeBanner(int slot) {
        AdView adView = adViews.get(slot);
        if (null != adView) {
            adView.resume();
        }
    }

    /**
     * Resume the top banner.
     */
    public void resumeTopBanner() {
        resumeBanner(1);
    }

    /**
     * Create the ad provider if needed and start it.
     *
     * @param context the Context of the owning component (typically an Activity).
     */
    public void connect(Context context) {
        // The provider is created once and kept. Its listener is set only at creation.
        if (null == adProvider) {
            adProvider = new WifiReachabilityProvider(context);

            adProvider.setListener(this);
        }
        if (!adProvider.isStarted()) {
            adProvider.start();
            // pendingShow is reset only when the provider starts, so enable() must be called again
            // before startIfEnabled will refresh. loaded is reset on every call.
            pendingShow = false;
        }
        loaded = false;
    }

    /**
     * Whether the ad provider is started.
     */
    public boolean isConnected() {
        return null != adProvider && adProvider.isStarted(); 
    }

    /**
     * Whether ad cards may show: the provider is started and the user has paid for neither
     * premium nor the removal of ads.
     */
    public boolean isEnabled() {
        return isConnected() && !AppGlobal.getInstance().getDataStore().isUpdateAvailable() && !AppGlobal.getInstance().getDataStore().isAdFree();
    }

    public boolean hasReachabilityResult() {
        return null != adProvider && adProvider.hasResult();
    }

    /**
     * Pass the desired size to the provider.
     */
    public void setSize(int width, int height) {
        if (null != adProvider) {
            adProvider.setSize(width, height);
        }
    }

    /**
     * Get the view from the provider.
     *
     * @param activity the current activity
     *
     * @return the provider's view, or null without a provider
     */
    public View getView(Activity activity) {
        return null == adProvider ? null : adProvider.getView(activity);
    }

    /**
     * @return true if the provider is the WifiReachabilityProvider
     */
    public boolean usesWifiProvider() {
        return null != adProvider && adProvider instanceof WifiReachabilityProvider;
    }

    /**
     * Allow the provider to be refreshed by startIfEnabled().
     */
    public void enable() {
        pendingShow = true;
    }

    /**
     * Refresh the ad provider if it exists and is enabled.
     */
    public void startIfEnabled() {
        if (null != adProvider && pendingShow) {
            adProvider.refresh();
        }
    }

    /**
     * Call the ad provider's pause() method
     */
    public void pauseProvider() {
        if (null != adProvider) {
            adProvider.pause();
        }
    }

    /**
     * Call the ad provider's resume() method.
     */
    public void resumeProvider() {
        if (null != adProvider) {
            adProvider.resume();
        }
    }

    /**
     * Get the context for this adProvider.
     *
     * @return the context
     */
    @Override
    public Context getContext() {
        return context;
    }

    // implementation of NetworkUtils.ReachabilityTestListener, called with the
    // result of the reachability test.
    @Override
    public void onReachabilityTestResult(boolean reachable) {
        // Cached so that later configureRequest calls can answer without running a new test.
        this.reachable = reachable;
        if (listener != null && listener.get() != null) {
            listener.get().onBannerAdAvailable(reachable);
        }
    }

    @Override
    public void onReachabilityTestStarted() {
        // Nothing to do in response to this event
    }

    @Override
    public void onReachabilityTestStopped() {
        // Nothing to do in response to this event
    }

    @Override
    public void onReachabilityTestError(Exception e) {
        // On error the provider is refreshed, but the banner listener is not notified.
        if (null != adProvider) {
            adProvider.refresh();
        }
    }

    // get the icon and caption to use for this screen size.
    private static Pair<Integer, Integer> iconAndTextFor(Context context, boolean forceDefault) {
        // idx indexes bannerIcons (0 to 3). Index 0 is used when forceDefault is set.
        int idx = 2;
        int iconId = -1;
        int captionId = 2131296282;

        if (!forceDefault) {
            // choose the icon for the screen size
            AdSize adSize = screenSizeClass(context);
            if (adSize == AdSize.BANNER) {
                idx = 1;
            } else if (adSize != AdSize.FULL_BANNER && adSize == AdSize.LEADERBOARD) {
                idx = 3;
            }
        } else {
            idx = 0;
        }
        switch (0) {
            case 0: iconId = bannerIcons[idx]; break;
            case 1: iconId = bannerIcons[idx]; break;
            case 2: iconId = bannerIcons[idx]; break;
            default: captionId = -1; break;
        }
        return new Pair<Integer, Integer>(iconId, captionId);
    }

    /**
     * Calculate an ad size suitable for this device.
     * 
     * @param context
     *          the current Context
     * @return the ad size class an AdSize
     */
    private static AdSize screenSizeClass(Context context) {
        AdSize screenSizeClass = AdSize.BANNER;
        // The mask keeps only the size bits. Small, normal and undefined layouts all fall through
        // to AdSize.BANNER.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            screenSizeClass = AdSize.FULL_BANNER;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            screenSizeClass = AdSize.LEADERBOARD;
            break;
        }
        return screenSizeClass;
    }

    /**
     * Place a banner ad into the given container, reusing the slot's ad view if requested.
     *
     * @param slot the ad view slot
     * @param slotContainer the id of the container view
     * @param activity the activity that owns the container view
     * @param adUnitId the Id of the ad unit
     * @param adSize the size class of the ad
     * @param request the ad request to load
     * @param reuseExisting reuse an existing adView
     */
    @SuppressLint("NewApi") 
    private void placeAd(int slot, int slotContainer, Activity activity, String adUnitId, AdSize adSize, int adWidth, int adHeight, AdRequest request, boolean reuseExisting) {
        ViewGroup adFrame = (ViewGroup)activity.findViewById(slotContainer);
        // Nothing happens when the container is missing or GONE. In that case no view is created
        // and no request is made.
        if (null != adFrame && adFrame.getVisibility() != View.GONE) {
            AdView adView = adViews.get(slot);
            // A reused view is first detached from its old parent, because addView throws
            // IllegalStateException for a view that already has a parent.
            if (null != adView && reuseExisting) {
                ViewGroup parent = (ViewGroup)adView.getParent();
                if (null != parent) {
                    parent.removeView(adView);
                }
            } else {
                // The new view holds the application context rather than the activity.
                adView = new AdView(activity.getApplicationContext());
                adView.setAdSize(adSize);
                adView.setAdUnitId(adUnitId);
                adView.setTag("ta");
                AppUtils.disableViewHwaOnOldSdk(adView, true);
                try {
                    adView.loadAd(request);
                } catch (Exception e) {
                    // discard the adView if loading fails
                    AnalyticsTracker.logException(e, false);
                    // After a failed load the new view is not stored or added, and the container
                    // keeps its previous children.
                    return;
                }
                adViews.put(slot, adView);
            }
            // The container is emptied so the banner becomes its only child.
            adFrame.removeAllViews();
            adFrame.addView(adView, adWidth, adHeight);
        }
    }
}
