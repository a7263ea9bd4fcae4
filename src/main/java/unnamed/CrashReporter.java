/*
 * Turns exceptions into short one-string descriptions for Google Analytics exception hits, and
 * installs that format on the analytics library's uncaught-exception handler. A description holds
 * the thread name, the throwable, up to eight of its stack frames with source positions removed,
 * and the same for its direct cause.
 */
package unnamed;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;

public class CrashReporter {
    public static class StackTraceFormatter implements ExceptionParser {
        @Override
        public String getDescription(String thread, Throwable throwable) {
            // For thread "main" the text starts "@main >> " followed by the throwable's toString
            // and its frames.
            return "@" + thread + " >> " + formatStackTrace(throwable);
        }
    }

    /**
     * Only changes the parser of an installed ExceptionReporter. Any other default handler is left
     * alone, and repeated calls change nothing.
     */
    public static void install() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof ExceptionReporter) {
            ExceptionReporter crashHandler = (ExceptionReporter) defaultHandler;

            if (!(crashHandler.getExceptionParser() instanceof StackTraceFormatter)) {
                crashHandler.setExceptionParser(new StackTraceFormatter());
            }
        }
    }

    private static String formatStackTrace(Throwable throwable) {
        StringBuilder builder = new StringBuilder(throwable.toString());

        final String newLine = "\nat ";

        // Each trace, the throwable's and its cause's, is cut to eight frames, with "..." appended
        // when frames were dropped. Causes deeper than the direct one are not included.
        int traceLimit = 8;
        int i = 0;
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (; i < stackTrace.length && i < traceLimit; i++) {
            builder.append(newLine).append(stripArguments(stackTrace[i].toString()));
        }

        if (i < stackTrace.length) {
            builder.append("...");
        }

        final Throwable cause = throwable.getCause();
        if (cause != null) {
            builder.append("\nCause: ").append(cause.toString()).append(": ").append(cause.getMessage());
            StackTraceElement[] causeTrace = cause.getStackTrace();
            for (i = 0; i < causeTrace.length && i < traceLimit; i++) {
                builder.append(newLine).append(stripArguments(causeTrace[i].toString()));
            }

            if (i < causeTrace.length) {
                builder.append("...");
            }
        }

        return builder.toString();
    }

    private static String stripArguments(String traceElement) {
        // Cuts everything from the last '(' onward, so "a.B.run(B.java:10)" becomes "a.B.run".
        int start = traceElement.lastIndexOf('(');
        return traceElement.substring(0, start);
    }
}
