/*
 * Sets up a word-matching game in which each page is a MatchWordsFragment driven by a PairGame.
 * Swiping between pages is disabled, and the viewport is set to zero by zero instead of being
 * derived from the available area.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class LockedGamePager extends GamePager<PairGame> {

    public LockedGamePager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);

        if (pagerRef != null && pagerRef.get() != null)
            pagerRef.get().setEnabled(false);
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        pager.setPagingEnabled(false);
    }

    @Override
    protected GameFragment<PairGame> createPageFragment(int pageIndex, Bundle args) {
        return new MatchWordsFragment();
    }

    @Override
    protected PairGame createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    protected PairGame newGame(Context context, int initialId) {
        return new PairGame(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // The width and height passed to start are ignored here.
        setViewport(0, 0);
    }

    @Override
    public int getPageCount() {
        // Fixed at four regardless of the loaded model; the item count comes from the game through
        // getItemCount, not from this.
        return 4;
    }
}
