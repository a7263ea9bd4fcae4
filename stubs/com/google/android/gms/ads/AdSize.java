// Stand-in for the mobile ads library's com.google.android.gms.ads.AdSize constants, compared by
// identity: a 320x50 banner, a 468x60 full banner, a 728x90 leaderboard, a full-width smart banner.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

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
