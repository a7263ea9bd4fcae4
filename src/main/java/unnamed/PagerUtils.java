package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Settings shared by the app's pagers.
 */
public final class PagerUtils {
    private PagerUtils() {
    }

    /**
     * The pages end at the first and last page without the over-scroll glow.
     */
    public static void configure(ViewPager pager) {
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
