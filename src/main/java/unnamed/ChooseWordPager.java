/*
 * Sets up a word-choice game in which each page is a WordChoiceFragment driven by a
 * ChooseWordGame. The game is built with this pager's lesson id and index builder, swiping between
 * pages is disabled, and the viewport is a square the size of the shorter side.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public class ChooseWordPager extends GamePager<ChooseWordGame> {

    public ChooseWordPager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);
    }

    @Override
    protected GameFragment<ChooseWordGame> createPageFragment(int pageIndex, Bundle args) {
        return new WordChoiceFragment();
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        pager.setPagingEnabled(false);
    }

    @Override
    protected ChooseWordGame createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    protected ChooseWordGame newGame(Context context, int initialId) {
        return new ChooseWordGame(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Example: a 720 by 1280 area gives a 720 by 720 viewport.
        final int finalWidth = Math.min(width, height);
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        return 4;
    }
}
