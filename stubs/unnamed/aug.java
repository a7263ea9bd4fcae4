// Stand-in for Play services' GoogleApiAvailability (obfuscated aug): the local games stand-in is
// always there, so it answers 0 (SUCCESS).
package unnamed;

import android.content.Context;

public final class aug {
    private static final aug instance = new aug();

    private aug() {
    }

    public static aug a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable. */
    public int a(Context context) {
        return GamesStatus.SUCCESS;
    }
}
