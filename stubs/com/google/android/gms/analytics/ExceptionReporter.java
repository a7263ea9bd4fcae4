// Stand-in for the analytics library's com.google.android.gms.analytics.ExceptionReporter: the
// default uncaught-exception handler that sends the exception as a fatal exception hit, described by
// its parser, then hands it to the handler that was installed before.
package com.google.android.gms.analytics;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous) {
        this.tracker = tracker;
        this.previous = previous;
        this.parser = new ExceptionParser() {
            @Override
            public String getDescription(String threadName, Throwable throwable) {
                return throwable.getClass().getName() + " (@" + threadName + ")";
            }
        };
    }

    public ExceptionParser getExceptionParser() {
        return parser;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    Thread.UncaughtExceptionHandler getPrevious() {
        return previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(parser.getDescription(thread.getName(), throwable))
                .setFatal(true)
                .build());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
