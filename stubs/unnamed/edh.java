// Stand-in for Play services' GameHelper-style games client (obfuscated edh). It signs in a local
// player: sign-in always succeeds, with no account picker, and is reported on the main thread.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class edh {
    /** The sign-in listener: f() sign-in failed, g() sign-in succeeded. */
    public interface a {
        void f();

        void g();
    }

    private final GamesApiClient client;
    private final int clients;
    private bhg.a options;
    private boolean debugLog;
    private boolean connectOnStart = true;
    private a listener;
    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** clients: a bit set of the APIs asked for (games, plus, snapshots). */
    public edh(Activity activity, int clients) {
        this.activity = activity;
        this.clients = clients;
        this.client = new GamesApiClient(activity.getApplicationContext());
    }

    /** setGamesApiOptions. */
    public void a(bhg.a options) {
        this.options = options;
    }

    /** enableDebugLog. */
    public void a(boolean enabled) {
        this.debugLog = enabled;
    }

    /** setConnectOnStart. */
    public void b(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    /** setup(listener). */
    public void a(a listener) {
        this.listener = listener;
    }

    /** getApiClient. */
    public GamesApiClient b() {
        return client;
    }

    /** isSignedIn. */
    public boolean c() {
        return client.d();
    }

    /** beginUserInitiatedSignIn. */
    public void f() {
        connect();
    }

    /** signOut. */
    public void e() {
        client.setConnected(false);
    }

    /** onStart. */
    public void a(Activity activity) {
        this.activity = activity;
        if (connectOnStart) {
            connect();
        }
    }

    /** onStop: the client disconnects until the next sign-in. */
    public void d() {
        client.setConnected(false);
        activity = null;
    }

    /** onActivityResult: the local player needs no resolution screen, so no result is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void connect() {
        if (!client.d()) {
            client.store.getPlayer();
            client.setConnected(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.g();
                }
            }
        });
    }
}
