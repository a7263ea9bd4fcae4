/*
 * Supplies the find-image game's pages: each page is an ImageCardsFragment played by an
 * ImageGameController made for this pager's lesson, paging happens only in code, and the viewport
 * is a square sized from the screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public class FindImagePager extends GamePager<ImageGameController> {

    public FindImagePager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);
    }

    @Override
    protected GameFragment<ImageGameController> createPageFragment(int pageIndex, Bundle args) {
        return new ImageCardsFragment();
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        // Swiping is disabled, so pages change only through nextPage or setCurrentItem.
        pager.setPagingEnabled(false);
    }

    @Override
    protected ImageGameController createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    /**
     * createGame always goes through here, so overriding this method changes the controller the
     * pager uses.
     */
    protected ImageGameController newGame(Context context, int initialId) {
        return new ImageGameController(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Each percentage is truncated separately, e.g. 1080x1920: 540-108=432 and 960-384=576,
        // giving a 576x576 viewport.
        final int finalWidth = Math.max(width / 2 - (int) (width * .1), height / 2 - (int) (height * .2));
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        // GameBase.getCount still takes the smaller of this and the number of loaded words, so a
        // lesson with fewer than four words gives fewer rounds.
        return 4;
    }
}
