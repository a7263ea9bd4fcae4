// Stand-in for the mobile ads library's AdRequest and its Builder (a() builds).
package unnamed;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
