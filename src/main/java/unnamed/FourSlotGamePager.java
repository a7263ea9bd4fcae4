/*
 * Sets up a text-card game in which each page is a TextCardsFragment driven by a
 * TextGameController fixed at four choices, with swiping between pages disabled.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class FourSlotGamePager extends GamePager<TextGameController> {

    public FourSlotGamePager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);
    }

    @Override
    protected GameFragment<TextGameController> createPageFragment(int pageIndex, Bundle args) {
        return new TextCardsFragment();
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        pager.setPagingEnabled(false);
    }

    @Override
    protected TextGameController createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    protected TextGameController newGame(Context context, int initialId) {
        final TextGameController game = new TextGameController(this, context, getLessonId(), indexBuilder, initialId);
        // Set at creation, before start applies selected ids and difficulty to the
        // model.
        game.setChoiceCount(4);
        return game;
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Takes the larger of half the width less a tenth of it and half the height less a fifth
        // of it, as a square. Example: 1080 by 1920 gives max(540 - 108, 960 - 384) = 576, so the
        // viewport is 576 by 576.
        final int finalWidth = Math.max(width / 2 - (int) (width * .1), height / 2 - (int) (height * .2));
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        return 4;
    }
}
