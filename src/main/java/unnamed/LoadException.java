/*
 * A plain checked exception, built with or without a detail message.
 */
package unnamed;

class LoadException extends Exception {
    public LoadException() {
    }

    public LoadException(String message) {
        super(message);
    }
}
