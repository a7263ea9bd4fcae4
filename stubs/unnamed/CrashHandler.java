// Stand-in for the analytics library's ExceptionReporter: the default uncaught-exception handler
// that sends the exception as a fatal exception hit, described by its formatter, then hands it to
// the handler that was installed before.
package unnamed;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final HitTracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionFormatter formatter;

    CrashHandler(HitTracker tracker, Thread.UncaughtExceptionHandler previous) {
        this.tracker = tracker;
        this.previous = previous;
        this.formatter = new ExceptionFormatter() {
            @Override
            public String format(String threadName, Throwable throwable) {
                return throwable.getClass().getName() + " (@" + threadName + ")";
            }
        };
    }

    public ExceptionFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(ExceptionFormatter formatter) {
        this.formatter = formatter;
    }

    Thread.UncaughtExceptionHandler getPrevious() {
        return previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new AnalyticsHits.ExceptionBuilder()
                .setDescription(formatter.format(thread.getName(), throwable))
                .setFatal(true)
                .build());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
