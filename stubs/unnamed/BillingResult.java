// Stand-in for the in-app billing helper's IabResult: a response code (0 is success) and message.
package unnamed;

public final class BillingResult {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Shows the raw response number, whereas IabResult adds the response's description text.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
