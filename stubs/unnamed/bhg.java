// Stand-in for Play services' Games entry point (obfuscated bhg): the options (bhg.a), the
// popup view, the achievements API (g) and the snapshots API (q), served by the local games store.
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.games.snapshot.Snapshot;


public final class bhg {
    public static final Achievements g = new Achievements();
    public static final Snapshots q = new Snapshots();

    private bhg() {
    }

    /** setViewForPopups. */
    public static void a(GamesApiClient client, View view) {
        client.popupView = view;
    }

    /** GamesOptions. */
    public static final class a {
        final boolean showConnectingPopup;

        private a(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
        }

        /** builder(). */
        public static Builder c() {
            return new Builder();
        }

        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder a(boolean showConnectingPopup) {
                this.showConnectingPopup = showConnectingPopup;
                return this;
            }

            public a a() {
                return new a(showConnectingPopup);
            }
        }
    }

    public static final class Achievements {
        static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

        private Achievements() {
        }

        /** getAchievementsIntent: the achievements screen, for startActivityForResult. */
        public Intent a(GamesApiClient client) {
            client.checkConnected();
            return new Intent(ACTION_VIEW_ACHIEVEMENTS).putExtra("account", client.store.getPlayer());
        }

        /** load(client, forceReload). */
        public GamesPendingResult<bhn.a> a(GamesApiClient client, boolean forceReload) {
            if (!client.d()) {
                return new GamesPendingResult<bhn.a>(new bhn.a(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null));
            }
            return new GamesPendingResult<bhn.a>(new bhn.a(new GamesStatus(GamesStatus.SUCCESS),
                    new AchievementBuffer(client.store.loadAchievements())));
        }

        /** unlock. */
        public void a(GamesApiClient client, String id) {
            client.checkConnected();
            client.store.unlock(id);
        }

        /** increment. */
        public void a(GamesApiClient client, String id, int steps) {
            client.checkConnected();
            client.store.increment(id, steps);
        }
    }

    public static final class Snapshots {
        private Snapshots() {
        }

        /** open(client, name, createIfNotFound). */
        public GamesPendingResult<bkp.c> a(GamesApiClient client, String name, boolean create) {
            if (!client.d()) {
                return new GamesPendingResult<bkp.c>(new bkp.c(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null, null, null));
            }
            byte[] data = client.store.readSnapshot(name);
            if (data == null) {
                if (!create) {
                    return new GamesPendingResult<bkp.c>(new bkp.c(new GamesStatus(GamesStatus.SNAPSHOT_NOT_FOUND), null, null, null));
                }
                client.store.writeSnapshot(name, new byte[0], "");
                data = new byte[0];
            }
            Snapshot snapshot = new Snapshot(name, data, client.store.readDescription(name));
            return new GamesPendingResult<bkp.c>(new bkp.c(new GamesStatus(GamesStatus.SUCCESS), snapshot, null, null));
        }

        /** resolveConflict(client, conflictId, snapshot): the chosen snapshot becomes the saved one. */
        public GamesPendingResult<bkp.c> a(GamesApiClient client, String conflictId, Snapshot snapshot) {
            if (!client.d()) {
                return new GamesPendingResult<bkp.c>(new bkp.c(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null, null, null));
            }
            byte[] data;
            try {
                data = snapshot.c().d();
            } catch (java.io.IOException e) {
                data = new byte[0];
            }
            client.store.writeSnapshot(snapshot.getName(), data, snapshot.b().getDescription());
            return a(client, snapshot.getName(), false);
        }

        /** commitAndClose(client, snapshot, change). */
        public GamesPendingResult<bkp.a> a(GamesApiClient client, Snapshot snapshot, bko change) {
            if (!client.d()) {
                return new GamesPendingResult<bkp.a>(new bkp.a(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED)));
            }
            byte[] data;
            try {
                data = snapshot.c().d();
            } catch (java.io.IOException e) {
                data = null;
            }
            boolean ok = data != null && client.store.writeSnapshot(snapshot.getName(), data,
                    change != null ? change.description : snapshot.b().getDescription());
            return new GamesPendingResult<bkp.a>(new bkp.a(new GamesStatus(ok ? GamesStatus.SUCCESS : GamesStatus.COMMIT_FAILED)));
        }
    }
}
