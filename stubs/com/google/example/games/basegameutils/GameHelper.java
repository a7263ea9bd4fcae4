// Stand-in for the games sample library's GameHelper (com.google.example.games.basegameutils), the
// games client that the app signs in with. It signs in a local player: sign-in always succeeds,
// with no account picker, and is reported on the main thread.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

import unnamed.GamesApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GamesApiClient client;
    private final int clients;
    private Games.GamesOptions options;
    private boolean debugLog;
    private boolean connectOnStart = true;
    private GameHelperListener listener;
    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** clients: a bit set of the APIs asked for (games, plus, snapshots). */
    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
        this.clients = clients;
        this.client = new GamesApiClient(activity.getApplicationContext());
    }

    public void setGamesApiOptions(Games.GamesOptions options) {
        this.options = options;
    }

    public void enableDebugLog(boolean enabled) {
        this.debugLog = enabled;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GamesApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        connect();
    }

    public void signOut() {
        client.setConnected(false);
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (connectOnStart) {
            connect();
        }
    }

    /** The client disconnects until the next sign-in. */
    public void onStop() {
        client.setConnected(false);
        activity = null;
    }

    /** The local player needs no resolution screen, so no result is ours. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void connect() {
        if (!client.isConnected()) {
            client.store.getPlayer();
            client.setConnected(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSignInSucceeded();
                }
            }
        });
    }
}
