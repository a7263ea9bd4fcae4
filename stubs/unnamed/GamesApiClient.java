// Stand-in for Play services' GoogleApiClient as edh hands it out (its type is never named in the
// app): connected once the local player has signed in.
package unnamed;

import android.content.Context;
import android.view.View;

public final class GamesApiClient {
    final LocalGamesStore store;
    private boolean connected;
    View popupView;

    GamesApiClient(Context context) {
        this.store = LocalGamesStore.get(context);
    }

    /** isConnected. */
    public boolean d() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
