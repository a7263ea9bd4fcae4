// Stand-in for Play services' com.google.android.gms.games.snapshot.Snapshot: an opened saved
// game, its metadata and contents.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class Snapshot {
    private final String name;
    private final Metadata metadata;
    private final Contents contents;

    public Snapshot(String name, byte[] data, String description) {
        this.name = name;
        this.contents = new Contents(data);
        this.metadata = new Metadata(this, description);
    }

    public String getName() {
        return name;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Contents getSnapshotContents() {
        return contents;
    }

    public static final class Metadata {
        private final Snapshot snapshot;
        private final String description;

        Metadata(Snapshot snapshot, String description) {
            this.snapshot = snapshot;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /** Length of the saved data, in bytes. */
        public long m() {
            byte[] data = snapshot.contents.data;
            return data == null ? 0 : data.length;
        }
    }

    public static final class Contents {
        private byte[] data;

        Contents(byte[] data) {
            this.data = data;
        }

        /** Reads the whole contents. */
        public byte[] readFully() throws IOException {
            if (data == null) {
                throw new IOException("snapshot contents unavailable");
            }
            return data.clone();
        }

        /** Replaces the whole contents; kept until committed. */
        public void writeBytes(byte[] bytes) {
            // Nothing is returned here, whereas Play services' writeBytes returns a boolean
            // telling whether the write succeeded.
            data = bytes == null ? new byte[0] : bytes.clone();
        }
    }
}
