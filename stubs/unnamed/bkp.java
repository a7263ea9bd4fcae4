// Stand-in for Play services' Snapshots result holder (obfuscated bkp): bkp.c is the
// OpenSnapshotResult, bkp.a the CommitSnapshotResult.
package unnamed;

import com.google.android.gms.games.snapshot.Snapshot;

public final class bkp {
    private bkp() {
    }

    public static final class c {
        private final GamesStatus status;
        private final Snapshot snapshot;
        private final String conflictId;
        private final Snapshot conflictingSnapshot;

        c(GamesStatus status, Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflictId = conflictId;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        /** Status. */
        public GamesStatus b() {
            return status;
        }

        /** The opened snapshot. */
        public Snapshot c() {
            return snapshot;
        }

        /** Conflict id. */
        public String d() {
            return conflictId;
        }

        /** The conflicting snapshot. */
        public Snapshot e() {
            return conflictingSnapshot;
        }
    }

    public static final class a {
        private final GamesStatus status;

        a(GamesStatus status) {
            this.status = status;
        }

        /** Status. */
        public GamesStatus b() {
            return status;
        }
    }
}
