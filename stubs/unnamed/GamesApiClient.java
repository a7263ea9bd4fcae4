// Stand-in for Play services' GoogleApiClient as GameHelper hands it out (its type is never named
// in the app): connected once the local player has signed in.
package unnamed;

import android.content.Context;
import android.view.View;

public final class GamesApiClient {
    public final LocalGamesStore store;
    private boolean connected;
    public View popupView;

    public GamesApiClient(Context context) {
        this.store = LocalGamesStore.get(context);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
