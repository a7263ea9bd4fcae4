// Stand-in for the analytics library's Tracker: send() hands the hit to AnalyticsSdk, which
// keeps it. Exception reporting installs a CrashHandler that sends uncaught exceptions as fatal
// exception hits before passing them on.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class HitTracker {
    private final AnalyticsSdk sdk;
    private final int configRes;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    HitTracker(AnalyticsSdk sdk, int configRes) {
        this.sdk = sdk;
        this.configRes = configRes;
    }

    int getConfigRes() {
        return configRes;
    }

    public void enableExceptionReporting(boolean enable) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (enable) {
            if (!(current instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, current));
            }
        } else if (current instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) current).getPrevious());
        }
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        this.advertisingIdCollection = enable;
    }

    public void send(Map<String, String> hit) {
        sdk.record(new HashMap<String, String>(hit));
    }
}
