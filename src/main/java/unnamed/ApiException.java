/*
 * A checked exception that carries an ApiError, which holds a code and a message. Every
 * constructor ends in the private two-argument one, and getError returns the ApiError it kept.
 */
package unnamed;

class ApiException extends Exception {
    private final ApiError error;

    private ApiException(ApiError error) {
        this(error, null);
    }

    public ApiException(int code, String message) {
        this(new ApiError(code, message));
    }

    private ApiException(ApiError error, Exception inner) {
        // The exception's own message comes from the ApiError. That way getMessage on the
        // exception matches getError().getMessage().
        super(error.getMessage(), inner);
        this.error = error;
    }

    public ApiException(int code, String message, Exception inner) {
        this(new ApiError(code, message), inner);
    }

    public ApiError getError() {
        return this.error;
    }

    /** An error reply: its code and message. */
    public static final class ApiError {
        private final int code;
        private final String message;

        private ApiError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
