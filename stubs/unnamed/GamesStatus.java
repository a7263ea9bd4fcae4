// Stand-in for Play services' Status of a games call (its type is never named in the app):
// code 0 is success; 4 sign-in required, 4000 snapshot not found, 4002 contents unavailable,
// 4003 commit failed, 4004 snapshot conflict.
package unnamed;

public final class GamesStatus {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SNAPSHOT_NOT_FOUND = 4000;
    public static final int COMMIT_FAILED = 4003;

    private final int code;

    public GamesStatus(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getStatusCode() {
        return code;
    }
}
