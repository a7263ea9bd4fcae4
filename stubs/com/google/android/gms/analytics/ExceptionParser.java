// Stand-in for the analytics library's com.google.android.gms.analytics.ExceptionParser: turns an uncaught exception into the
// description of its exception hit.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
