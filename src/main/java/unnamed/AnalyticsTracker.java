/*
 * Sends usage events and exception reports to Google Analytics through one shared tracker, and
 * logs an app-open event to Firebase Analytics during setup. init must run before any other
 * method, because every other method uses the static manager or tracker that init creates.
 * Activity start and stop are passed to the manager. Exceptions are described with CrashReporter's
 * formatter. Each track method sends an event hit whose category is fixed by that method, with the
 * caller's action and label.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static GoogleAnalytics analyticsManager;
    private static Tracker tracker;

    public static void init (Context context) {
        analyticsManager = GoogleAnalytics.getInstance(context);

        // The tracker is configured from an XML resource, then exception reporting, automatic
        // activity tracking and advertising-id collection are switched on for it.
        tracker = analyticsManager.newTracker(R.xml.global_tracker);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        firebaseAnalytics.logEvent("app_open", null);
    }

    public static void onActivityStart(Activity activity) {
        analyticsManager.reportActivityStart(activity);
    }

    public static void onActivityStop(Activity activity) {
        analyticsManager.reportActivityStop(activity);
    }

    public static void logException(Exception exception, boolean isFatal) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(new CrashReporter.StackTraceFormatter().getDescription(Thread.currentThread().getName(), exception))
                .setFatal(isFatal)
                .build());
    }

    /**
     * The action name is picked by the enum constant's ordinal, so the array must list one name
     * per UserAction constant in the same order; both hold twelve now. For example, EUA_RATE has
     * ordinal 5 and is sent as "ua-rate".
     */
    public static void trackUserAction(UserAction action, String name) {
        String[] actionName = new String[] { "ua-game_cancel", "ua-game_repeat", "ua-game_back", "ua-game_next", "ua-main_back", "ua-rate",
                    "ua-more_apps", "ua-remove_ads", "ua-plus_one", "ua-like", "ua-purchase", "ua-game_center"};

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-action")
                .setAction(actionName[action.ordinal()])
                .setLabel(name)
                .build());
    }

    public static void trackUserAction(UserAction action) {
        // Sends the same event with an empty label.
        trackUserAction(action, "");
    }

    public static void trackSocial(String action, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-social")
                .setAction(action)
                .setLabel(name)
                .build());
    }

    /**
     * trackSocial, trackProgress, trackPreferences and trackNotification build identical hits and
     * differ only in the fixed category string.
     */
    public static void trackProgress(String action, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-progress")
                .setAction(action)
                .setLabel(name)
                .build());
    }

    public static void trackPreferences(String action, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-preferences")
                .setAction(action)
                .setLabel(name)
                .build());
    }

    public static void trackNotification(String action, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-notification")
                .setAction(action)
                .setLabel(name)
                .build());
    }

    /**
     * Constant order matters: trackUserAction indexes its name array by ordinal, so adding or
     * reordering constants needs the same change there.
     */
    public enum UserAction {
        EUA_CANCEL, EUA_REPEAT, EUA_BACK, EUA_NEXT, EUA_EXIT, EUA_RATE, EUA_MORE_APPS, EUA_REMOVE_ADS, EUA_PLUS_ONE, EUA_LIKE, EUA_PURCHASE, EUA_GAME_CENTER
    };
}
