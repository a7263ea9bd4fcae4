/*
 * Connects a game model to an Android ViewPager and its fragments. start must run first: it builds
 * the model once through the subclass's createGame, gives it the stored first word, selected ids
 * and difficulty, starts loading and creates fresh stats. bindPager then attaches this object as
 * page-change listener and page transformer and installs the adapter. Fragments register by
 * position through putPage and are held weakly, like the pager and the listeners. Selection,
 * scroll settling and transforms go to the fragment at that position, while progress, game-over
 * and dialog messages fan out to listeners, dropping cleared ones.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.funeasylearn.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base controller for a paged game: owns pagination, stats, listeners, viewport.
 */
public abstract class GamePager<GC extends GameBase> implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private final GameSessionManager sessionManager;
    final IndexBuilder indexBuilder;
    private GC game;
    private int currentPage;
    /**
     * Fragments are stored by pager position and held weakly, so these entries do not keep a
     * fragment alive; getPage treats a cleared entry like a missing one.
     */
    private final SparseArray<WeakReference<GameFragment<GC>>> pageRefs;
    final int lessonId;
    private final WordEntry lesson;
    /**
     * First word, selected ids and difficulty are applied only when start creates the game, so setting
     * them after that does not reach the current model.
     */
    private int initialId;
    private List<Integer> selectedIds;
    private int difficulty;
    WeakReference<UserViewPager> pagerRef;
    private int viewportWidth;
    private int viewportHeight;
    private GameStats stats;
    /**
     * Cleared references stay in this list until one of the dispatch loops removes them.
     */
    private final List<WeakReference<GameListener>> listeners;
    private boolean paused;
    /**
     * The last message sent to the listeners, and whether it is still shown.
     */
    private String message;
    private boolean messageShowing;

    public static interface LoadingListener {

        public void onLoadingDataProgress(int progress, int maxProgress);

        public void onLoadingDataFinished();

        public void onLoadingDataException(Exception e);

        public Context getApplicationContext();
    }

    public static interface GameListener {

        public void onGameProgress(int progress, int maxProgress);

        public void onBeforeGameOver();

        public void onGameOver();

        public void onShowDialogMessage(MessageDialog.MessageType messageType, String message, String title);
    }

    public static class GameStats {
        private final GameBase game;
        private int hits;
        private int hints;
        private long startTime;
        private int score;
        private int penalty;
        /**
         * Hit count per card position; a position never hit reads as 0 from the SparseIntArray.
         */
        private final SparseIntArray counts;

        public GameStats(GameBase game) {
            this.game = game;
            this.hits = 0;
            this.hints = 0;
            this.startTime = 0L;
            this.score = 0;
            this.penalty = 0;
            this.counts = new SparseIntArray();
        }

        public int getCardCount() {
            return game.pageLoader.entries.size();
        }

        public int getHitCount(int pos) {
            return counts.get(pos);
        }

        /**
         * Counts positions hit at least once. Example: recordHit(3) twice and recordHit(5) once
         * give hits 3 and countNonZero 2.
         */
        public int countNonZero() {
            int ret = 0;
            for (int i = 0; i < counts.size(); ++i) {
                if (counts.valueAt(i) > 0)
                    ret++;
            }
            return ret;
        }

        public void recordHit(int pos) {
            counts.put(pos, counts.get(pos) + 1);
            hits++;
        }

        public void recordHint() {
            hints++;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getPenalty() {
            return penalty;
        }

        public void setPenalty(int penalty) {
            this.penalty = penalty;
        }
    }

    /**
     * Empty hook that bindPager calls after its own setup, so an override can change the pager's
     * settings last.
     */
    void configurePager(UserViewPager pager) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    GamePager(int lessonId, IndexBuilder indexBuilder) {
        this.sessionManager = AppGlobal.getInstance().getSessionManager();
        this.lessonId = lessonId;
        this.indexBuilder = indexBuilder;
        this.listeners = new ArrayList<WeakReference<GameListener>>();
        this.currentPage = 0;
        this.pageRefs = new SparseArray<WeakReference<GameFragment<GC>>>();
        this.viewportWidth = 0;
        this.viewportHeight = 0;
        final GameDataSource database = sessionManager.getGameDatabase();
        // With no game database the lesson stays null, and getLesson returns null.
        if (database != null) {
            this.lesson = database.getSource().getNode(lessonId);
        } else {
            this.lesson = null;
        }
        // -1 means not set for the first word and difficulty, and null selected ids are passed to
        // the loader as they are.
        this.initialId = -1;
        this.selectedIds = null;
        this.difficulty = -1;
        this.paused = false;
    }

    /**
     * Compares by identity and ignores a listener already present, so each listener is notified
     * once per event.
     */
    public void addListener(GameListener listener) {
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<GameListener>(listener));
    }

    /**
     * Removes the first entry whose referent is this listener; cleared entries are left for the
     * dispatch loops.
     */
    public void removeListener(GameListener listener) {
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Returns GAMETYPE_INVALID until start has created the model.
     */
    public ExpansionConstants.GameType getGameType() {
        return (game != null) ? game.pageLoader.getGameType() : ExpansionConstants.GameType.GAMETYPE_INVALID;
    }

    /**
     * Creates the game engine model, according to current configuration.
     *
     * @param context application context
     * @param initialId word to show first, -1 for none
     * @return game logic
     */
    protected abstract GC createGame(Context context, int initialId);

    public int getLessonId() {
        return lessonId;
    }

    public WordEntry getLesson() {
        return lesson;
    }

    public int getCurrentLevel() {
        return (game == null) ? -1 : game.getLevel();
    }

    public List<Integer> getSelectedIds() {
        return (game != null) ? game.pageLoader.getSelectedIds() : null;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setInitialId(int initialId) {
        this.initialId = initialId;
    }

    /**
     * Needs the model from start; while it is still loading, the count is 0.
     */
    public int getCardCount() {
        return game.isLoaded() ? game.pageLoader.entries.size() : 0;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Creates the game model, if not done yet, and starts loading it.
     *
     * @param width  available width
     * @param height available height
     * @return false if the game model could not be created
     */
    public boolean start(LoadingListener listener, int width, int height) {
        // Only the first successful call does anything. Later calls return true and leave the
        // running model untouched, including its selected ids and difficulty.
        if (game == null) {
            prepareViewport(width, height);

            // An exception while creating or configuring the model makes start return false before
            // loading begins and before stats exist.
            try {
                game = createGame(listener.getApplicationContext(), initialId);
                game.pageLoader.setSelectedIds(selectedIds);
                game.pageLoader.setDifficulty(difficulty);
            } catch (Exception e) {
                return false;
            }

            // Stats are built after game.start, so getStats returns null until this point.
            game.start(listener);
            stats = new GameStats(game);
        }

        return true;
    }

    protected abstract void prepareViewport(int width, int height);

    protected abstract GameFragment<GC> createPageFragment(int pageIndex, Bundle argument);

    /**
     * Builds a fragment for the pager.
     *
     * @param pageIndex card index in deck
     * @return a fragment view
     */
    public GameFragment<GC> createPage(int pageIndex) {
        // The page index and a true flag go into one Bundle. createPageFragment receives it, and
        // it is then set as the fragment's arguments, so a subclass sees the same values either
        // way.
        final Bundle argument = new Bundle();
        argument.putInt("ba0", pageIndex);
        argument.putBoolean("ba1", true);

        final GameFragment<GC> page = createPageFragment(pageIndex, argument);
        page.setArguments(argument);
        return page;
    }

    public int getItemCount() {
        return game.getCount();
    }

    public abstract int getPageCount();

    /**
     * Returns null when nothing was put at this position, when the fragment was collected, or
     * after reset cleared the table.
     */
    public GameFragment<GC> getPage(int position) {
        final WeakReference<GameFragment<GC>> pageRef = pageRefs.get(position);
        return (pageRef == null || pageRef.get() == null) ? null : pageRef.get();
    }

    public void putPage(int position, GameFragment<GC> page) {
        // A later put at the same position replaces the earlier reference.
        pageRefs.put(position, new WeakReference<GameFragment<GC>>(page));
    }

    public boolean isCompleted() {
        return game.completed;
    }

    public void reset() {
        // resume runs first, so a subclass can stop its own scheduled work before the loader and
        // the page table are cleared; the model object itself is kept.
        resume();

        AppGlobal.getInstance().getGameCache().clear();
        game.pageLoader.reset();
        pageRefs.clear();

        if (pagerRef != null && pagerRef.get() != null) {
            // This removes every page-change listener, including this one, so bindPager must run
            // again before page events reach this object.
            pagerRef.get().clearOnPageChangeListeners();
        }
    }

    public GC getGame() {
        return game;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public final void bindPager(UserViewPager pager, FragmentManager fragmentManager) {
        // All listeners are detached from a previously bound pager before switching; that pager
        // keeps its adapter.
        if (pagerRef != null && pagerRef.get() != null) {
            pagerRef.get().clearOnPageChangeListeners();
        }

        this.pagerRef = new WeakReference<UserViewPager>(pager);

        pager.addOnPageChangeListener(this);

        // An adapter already on the pager is kept. An IllegalStateException from setAdapter is
        // ignored and leaves the pager without a new adapter.
        if (pager.getAdapter() == null) {
            try {
                pager.setAdapter(new GamePagerAdapter(fragmentManager, this));
            } catch (IllegalStateException ignore) {
            }
        }

        /* Cache one page before and after current page */
        pager.setOffscreenPageLimit(1);

        pager.setPageTransformer(false, this);

        configurePager(pager);
    }

    public boolean nextPage() {
        final ViewPager pager = getPager();
        // Moves only while not on the last adapter item. Example: with 4 items and currentPage 3,
        // it returns false and nothing scrolls. currentPage itself changes later, in
        // onPageSelected.
        if (pager != null && this.currentPage < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(this.currentPage + 1, true);
            return true;
        } else
            return false;
    }

    public void onProgress(int value, int total) {
        dispatchProgress(value, total);
    }

    public void finishGame() {
        // Listeners hear onBeforeGameOver before game.finish and onGameOver after it; the first
        // pass drops cleared references, the second skips those cleared since.
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().onBeforeGameOver();
            } else {
                listeners.remove(i);
                i--;
            }
        }
        game.finish(stats);

        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().onGameOver();
            }
        }
    }

    public GameStats getStats() {
        return stats;
    }

    /**
     * Resets the model and the stats and turns the timer off, then rebuilds the pager's pages by
     * detaching and reattaching the same adapter.
     */
    public void restart() {
        resume();
        AppGlobal.getInstance().getGameCache().clear();
        game.restart();
        this.stats = new GameStats(game);
        setTimerEnabled(false);

        final ViewPager pager = getPager();
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            // Detaching and reattaching the adapter, with notifyDataSetChanged on both sides,
            // makes the pager rebuild its pages from the adapter.
            pager.removeAllViews();
            pager.setAdapter(null);
            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0, false);
            // Called directly because ViewPager does not report a selection when the current item
            // stays the same, so currentPage and the model would otherwise miss page 0.
            onPageSelected(0);
        }
    }

    public void closeCurrentPage() {
        if (pagerRef != null && pagerRef.get() != null) {
            final int index = pagerRef.get().getCurrentItem();
            if (getPage(index) != null) {
                this.onPageSelected(index);
            }
        }
    }

    public void setTimerEnabled(boolean enable) {
        if (game != null && game.pageLoader != null) {
            game.pageLoader.setTimerEnabled(enable);
        }
    }

    /**
     * Uses the last selected position rather than the pager's live item, and does nothing if that
     * page is not registered.
     */
    public void refreshCurrentPage() {
        final GameFragment<GC> fragment = getPage(currentPage);
        if (fragment != null && game != null) {
            game.reloadItem(fragment);
        }
    }

    /**
     * Drops the weak reference once the pager is collected, so later calls skip the lookup and
     * return null.
     */
    ViewPager getPager() {
        if (pagerRef != null) {
            if (pagerRef.get() == null) {
                pagerRef = null;
            } else
                return pagerRef.get();
        }
        return null;
    }

    void setViewport(int width, int height) {
        this.viewportWidth = width;
        this.viewportHeight = height;
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // When scrolling settles, the fragment now in view is told it is ready; positions with no
        // registered page are skipped.
        if (scrollState == UserViewPager.SCROLL_STATE_IDLE) {
            final int index = pagerRef.get().getCurrentItem();
            final GameFragment<? extends GameBase> fragment = getPage(index);
            if (fragment != null)
                fragment.onReady();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is updated before the model hears of the selection, so nextPage and
        // refreshCurrentPage already see the new position.
        currentPage = position;

        game.onPageSelected(pagerRef.get(), position);

        // After the model handles the selection, the fragment at the pager's current item receives
        // onUnload.
        final GameFragment<? extends GameBase> target = getPage(pagerRef.get().getCurrentItem());
        if (target != null) {
            target.onUnload();
        }
    }

    @Override
    public void transformPage(View page, float position) {
        if (pagerRef == null || pagerRef.get() == null) {
            return;
        }
        // Pages are matched by the Integer tag on their R.id.layout view, because the pager passes
        // only the view; views without that tag are left as they are.
        final View layout = page.findViewById(R.id.layout);
        if (layout != null && layout.getTag() != null) {
            final int index = (Integer) layout.getTag();
            final GameFragment<? extends GameBase> fragment = getPage(index);
            if (fragment != null)
                fragment.transformPage(page, position);
        }
    }

    public void showDialogMessage(final MessageDialog.MessageType messageType, String message, String title) {
        // message and messageShowing are set before the listeners run, so isMessageShowing already
        // reads true inside their callbacks.
        this.message = message;
        this.messageShowing = true;
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().onShowDialogMessage(messageType, message, title);
            } else {
                listeners.remove(i);
                i--;
            }
        }
    }

    public boolean isMessageShowing() {
        return messageShowing;
    }

    /**
     * Only clears the flag; the text stays until clearMessage.
     */
    public void hideMessage() {
        messageShowing = false;
    }

    /**
     * Forgets the last message.
     */
    public void clearMessage() {
        message = null;
    }

    /**
     * Delivers progress to every live listener. A cleared entry is removed and the index stepped
     * back, so the entry after it is not skipped.
     */
    private void dispatchProgress(int value, int total) {
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().onGameProgress(value, total);
            } else {
                listeners.remove(i);
                i--;
            }
        }
    }
}
