// Stand-in for the analytics library's com.google.android.gms.analytics.Tracker: send() hands the
// hit to GoogleAnalytics, which keeps it. Exception reporting installs an ExceptionReporter that
// sends uncaught exceptions as fatal exception hits before passing them on.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final GoogleAnalytics sdk;
    private final int configRes;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics sdk, int configRes) {
        this.sdk = sdk;
        this.configRes = configRes;
    }

    int getConfigRes() {
        return configRes;
    }

    public void enableExceptionReporting(boolean enable) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (enable) {
            if (!(current instanceof ExceptionReporter)) {
                Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(this, current));
            }
        } else if (current instanceof ExceptionReporter) {
            Thread.setDefaultUncaughtExceptionHandler(((ExceptionReporter) current).getPrevious());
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
