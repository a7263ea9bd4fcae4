// Stand-in for Play services' com.google.android.gms.games.snapshot.Snapshots, the API that
// Games.Snapshots holds (open, resolve a conflict, commit), served by the local games store;
// OpenSnapshotResult and CommitSnapshotResult are its results.
package com.google.android.gms.games.snapshot;

import unnamed.GamesApiClient;
import unnamed.GamesPendingResult;
import unnamed.GamesStatus;

public final class Snapshots {
    /** Made once, by Games. */
    public Snapshots() {
    }

    public GamesPendingResult<OpenSnapshotResult> open(GamesApiClient client, String name, boolean createIfNotFound) {
        if (!client.isConnected()) {
            return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null, null, null));
        }
        byte[] data = client.store.readSnapshot(name);
        if (data == null) {
            if (!createIfNotFound) {
                return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new GamesStatus(GamesStatus.SNAPSHOT_NOT_FOUND), null, null, null));
            }
            client.store.writeSnapshot(name, new byte[0], "");
            data = new byte[0];
        }
        Snapshot snapshot = new Snapshot(name, data, client.store.readDescription(name));
        // Never a conflict here: conflictId and the conflicting snapshot stay null, whereas Play
        // services can answer with a snapshot-conflict status and fill both.
        return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new GamesStatus(GamesStatus.SUCCESS), snapshot, null, null));
    }

    /** The chosen snapshot becomes the saved one. */
    public GamesPendingResult<OpenSnapshotResult> resolveConflict(GamesApiClient client, String conflictId, Snapshot snapshot) {
        if (!client.isConnected()) {
            return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null, null, null));
        }
        byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (java.io.IOException e) {
            data = new byte[0];
        }
        // conflictId is ignored in this stub; Play services uses it to pick the conflict being
        // resolved.
        client.store.writeSnapshot(snapshot.getName(), data, snapshot.getMetadata().getDescription());
        return open(client, snapshot.getName(), false);
    }

    public GamesPendingResult<CommitSnapshotResult> commitAndClose(GamesApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        if (!client.isConnected()) {
            return new GamesPendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED)));
        }
        byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (java.io.IOException e) {
            data = null;
        }
        boolean ok = data != null && client.store.writeSnapshot(snapshot.getName(), data,
                change != null ? change.description : snapshot.getMetadata().getDescription());
        // Only a status comes back and the snapshot stays usable, whereas Play services' result
        // also carries the committed metadata and the snapshot is closed.
        return new GamesPendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new GamesStatus(ok ? GamesStatus.SUCCESS : GamesStatus.COMMIT_FAILED)));
    }

    public static final class OpenSnapshotResult {
        private final GamesStatus status;
        private final Snapshot snapshot;
        private final String conflictId;
        private final Snapshot conflictingSnapshot;

        public OpenSnapshotResult(GamesStatus status, Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflictId = conflictId;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public GamesStatus getStatus() {
            return status;
        }

        /** The opened snapshot. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    public static final class CommitSnapshotResult {
        private final GamesStatus status;

        CommitSnapshotResult(GamesStatus status) {
            this.status = status;
        }

        public GamesStatus getStatus() {
            return status;
        }
    }
}
