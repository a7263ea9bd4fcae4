// Stand-in for Play services' Achievements holder (obfuscated bhn); bhn.a is the
// LoadAchievementsResult.
package unnamed;

public final class bhn {
    private bhn() {
    }

    public static final class a {
        private final GamesStatus status;
        private AchievementBuffer buffer;

        a(GamesStatus status, AchievementBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        /** Status. */
        public GamesStatus b() {
            return status;
        }

        /** The loaded achievements. */
        public AchievementBuffer c() {
            return buffer;
        }

        /** Release. */
        public void a() {
            if (buffer != null) {
                buffer.c();
            }
            buffer = null;
        }
    }
}
