/*
 * Runs a vocabulary game on one page whose cards advance by themselves. pause sets running and
 * posts a self-repeating Handler task that moves the current VocabularyFragment to its next card
 * every getTimeLimit() milliseconds, and resume clears running and drops the task. The running
 * flag and the Handler queue are the shared state: each run checks the flag and reschedules itself
 * only while a page is registered at the pager's current item. Swiping is turned off, the viewport
 * is a square of the shorter side, and reset also stops SoundPlayer.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class AutoPlayGamePager extends GamePager<PagerGame> {
    private final Handler uiHandler;
    private Runnable autoAdvance;
    private boolean running = false;

    public AutoPlayGamePager(int lessonId, IndexBuilder indexBuilder) {
        super(lessonId, indexBuilder);

        if (pagerRef != null && pagerRef.get() != null)
            pagerRef.get().setEnabled(false);

        uiHandler = new Handler();

        // An inactive page is not advanced, but the task still reschedules. When no page is
        // registered at the current index, the chain ends and only pause starts it again.
        autoAdvance = new Runnable() {
            @Override
            public void run() {
                if (pagerRef == null || pagerRef.get() == null || !running) {
                    return;
                }
                final int index = pagerRef.get().getCurrentItem();
                final VocabularyFragment target = (VocabularyFragment) getPage(index);
                if (target != null) {
                    if (target.isPageActive()) {
                        target.showNextPage(target.getCurrentPosition());
                    }
                    uiHandler.postDelayed(autoAdvance, getGame().getTimeLimit());
                }
            }
        };
    }

    @Override
    protected GameFragment<PagerGame> createPageFragment(int pageIndex, Bundle args) {
        return new VocabularyFragment();
    }

    @Override
    protected PagerGame createGame(Context context, int initialId) {
        return newGame(context, initialId);
    }

    protected PagerGame newGame(Context context, int initialId) {
        return new PagerGame(this, context, getLessonId(), indexBuilder, initialId);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Example: a 1080 by 1920 area gives a 1080 by 1080 viewport.
        final int finalWidth = Math.min(width, height);
        setViewport(finalWidth, finalWidth);
    }

    /**
     * One page: the vocabulary page holds its own pager with a card per word.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getPageCount() {
        return 4;
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        pager.setPagingEnabled(false);
    }

    @Override
    public void reset() {
        super.reset();
        SoundPlayer.init(getGame().pageLoader.getContext()).stop();
    }

    @Override
    public void pause() {
        super.pause();
        running = true;
        // Pending runs are removed first, so repeated pause calls leave one scheduled chain rather
        // than several.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(autoAdvance, getGame().getTimeLimit());
        final VocabularyFragment holder = (VocabularyFragment) getPage(0);
        if (holder != null)
            holder.setControlsVisible(false);
    }

    @Override
    public void resume() {
        super.resume();
        running = false;
        uiHandler.removeCallbacksAndMessages(null);
    }
}
