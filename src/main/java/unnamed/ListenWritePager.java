/*
 * Sets up the listen-and-write game pager. It has four pages, each a new ListenWriteFragment, and
 * they share one ListenWriteGame built from the lesson id and index builder passed to the
 * constructor. The viewport is cut to a square.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class ListenWritePager extends GamePager<ListenWriteGame> {

    public ListenWritePager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        // Swiping is disabled, so pages change only through nextPage or setCurrentItem.
        pager.setPagingEnabled(false);
    }

    @Override
    protected GameFragment<ListenWriteGame> createPageFragment(int pageIndex, Bundle args) {
        return new ListenWriteFragment();
    }

    @Override
    protected ListenWriteGame createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    /**
     * This method is protected, so a subclass can override how the game is built; createGame only
     * forwards to it.
     */
    protected ListenWriteGame newGame(Context context, int initialId) {
        return new ListenWriteGame(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Square viewport on the shorter side, e.g. 1080x1920 gives 1080x1080.
        final int finalWidth = Math.min(width, height);
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        // This is a fixed count: ListenWriteFragment.advance ends the game through finishGame when
        // nextPage returns false after the last page.
        return 4;
    }
}
