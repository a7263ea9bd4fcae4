// Stand-in for Play services' SnapshotMetadataChange (obfuscated bko) and its builder bko.a.
package unnamed;

public final class bko {
    final String description;

    private bko(String description) {
        this.description = description;
    }

    public static final class a {
        private String description;

        public a() {
        }

        /** Sets the description. */
        public a a(String description) {
            this.description = description;
            return this;
        }

        /** Builds the change. */
        public bko a() {
            return new bko(description);
        }
    }
}
