// Stand-in for Play services' com.google.android.gms.games.snapshot.SnapshotMetadataChange and its
// Builder.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public static final class Builder {
        private String description;

        public Builder() {
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Only the description is carried; Play services' builder also sets cover image and played
         * time.
         */
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
