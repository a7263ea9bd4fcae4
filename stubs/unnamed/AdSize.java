// Stand-in for the mobile ads library's AdSize constants (obfuscated a, b, d, e), compared by
// identity: a 320x50 banner, b 468x60 full banner, d 728x90 leaderboard, e full-width smart banner.
package unnamed;

public final class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize b = new AdSize(468, 60);
    public static final AdSize d = new AdSize(728, 90);
    public static final AdSize e = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp; -1 is the full width. */
    public int getWidth() {
        return width;
    }

    /** Height in dp; -2 is chosen by the screen. */
    public int getHeight() {
        return height;
    }
}
