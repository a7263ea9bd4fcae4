// Stand-in for the analytics library's ExceptionParser: turns an uncaught exception into the
// description of its exception hit.
package unnamed;

public interface ExceptionFormatter {
    String format(String threadName, Throwable throwable);
}
