/*
 * Runs the word-spelling game as a four-page pager with swiping turned off. Each page gets a
 * WriteWordFragment, and the pager creates one WriteWordGame for the lesson. createGame delegates
 * to the overridable newGame, so a subclass can supply its own game. The viewport is made square,
 * and WriteWordGame passes its width and height to the image cache settings.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class WriteWordPager extends GamePager<WriteWordGame> {

    public WriteWordPager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        // Swiping is disabled, so pages change only through nextPage or setCurrentItem.
        pager.setPagingEnabled(false);
    }

    @Override
    protected GameFragment<WriteWordGame> createPageFragment(int pageIndex, Bundle args) {
        return new WriteWordFragment();
    }

    @Override
    protected WriteWordGame createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    protected WriteWordGame newGame(Context context, int initialId) {
        return new WriteWordGame(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Square viewport on the shorter side, e.g. 720x1280 gives 720x720.
        final int finalWidth = Math.min(width, height);
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        // The count is fixed at four whatever the number of words the lesson holds.
        return 4;
    }
}
