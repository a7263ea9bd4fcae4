package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import unnamed.LearningState.WslState;

/**
 * Logic of one game of a lesson. Its PageLoader holds the lesson's words and their learning
 * states; the GamePager shows one page per round and hands each page to the game.
 */
public abstract class GameBase {
    protected final GamePager<?> gamePager;
    protected final PageLoader pageLoader;
    /**
     * True while the game can be played: from the end of loading until finish.
     */
    protected boolean active;
    /**
     * Set by finish, cleared by restart.
     */
    protected boolean completed;
    /**
     * Pager position of the page last selected, -1 before the first selection.
     */
    private int selectedPosition;
    /**
     * Words answered wrong (or helped) since the last reset: a later right answer to the same word,
     * such as the letters written after a wrong one, leaves it wrong.
     */
    private final Set<Integer> wrongIds = new HashSet<Integer>();

    protected GameBase(GamePager<?> gamePager, PageLoader pageLoader) {
        this.gamePager = gamePager;
        this.pageLoader = pageLoader;
        this.active = false;
        this.completed = false;
        this.selectedPosition = -1;
    }

    /**
     * Loads the lesson's words in the background. The listener hears the progress, then either
     * onLoadingDataFinished, with the game active, or onLoadingDataException.
     */
    public void start(final GamePager.LoadingListener listener) {
        pageLoader.load(new GamePager.LoadingListener() {
            @Override
            public void onLoadingDataProgress(int progress, int maxProgress) {
                listener.onLoadingDataProgress(progress, maxProgress);
            }

            @Override
            public void onLoadingDataFinished() {
                setActive(true);
                listener.onLoadingDataFinished();
            }

            @Override
            public void onLoadingDataException(Exception e) {
                listener.onLoadingDataException(e);
            }

            @Override
            public Context getApplicationContext() {
                return listener.getApplicationContext();
            }
        });
    }

    /**
     * Plays the same words again, in a new order.
     */
    public void restart() {
        reset();
        completed = false;
        setActive(true);
    }

    /**
     * Ends the game: the learning states changed by it are saved and reported to the stats table
     * and the achievements.
     */
    public void finish(GamePager.GameStats stats) {
        completed = true;
        setActive(false);
        pageLoader.saveStates();
    }

    /**
     * Clears the game's state and the order of the words; subclasses clear their own and call
     * this.
     */
    public void reset() {
        selectedPosition = -1;
        wrongIds.clear();
        pageLoader.reset();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLoaded() {
        return pageLoader.ready;
    }

    /**
     * The difficulty the words were chosen for, 1 to 3.
     */
    public int getLevel() {
        return pageLoader.getDifficulty();
    }

    /**
     * Number of rounds: one page per getSpan() words, at most the pager's page count. 0 until
     * loaded.
     */
    public int getCount() {
        if (!pageLoader.ready) {
            return 0;
        }
        return Math.min(gamePager.getPageCount(), pageLoader.entries.size() / getSpan());
    }

    /**
     * Words used by one page.
     */
    public int getSpan() {
        return 1;
    }

    public void onPageSelected(ViewPager pager, int position) {
        selectedPosition = position;
    }

    /**
     * Rebuilds the content of a page; does nothing unless the game overrides it.
     */
    public void reloadItem(GameFragment<?> fragment) {
    }

    /**
     * The word of a page, or null.
     */
    protected abstract WordEntry getPage(int index);

    /**
     * The word of the selected page.
     */
    public WordEntry getCurrent() {
        return getPage(selectedPosition);
    }

    /**
     * Records an answer: the word's state for this game type becomes correct or wrong (wrong stays
     * for the rest of the game), and the game's stats count a hit on the word's position or a hint.
     */
    protected void markPage(int wordId, boolean correct) {
        if (!correct) {
            wrongIds.add(wordId);
        }
        pageLoader.markPage(wordId, !wrongIds.contains(wordId));
        GamePager.GameStats stats = gamePager.getStats();
        if (stats != null) {
            if (correct) {
                stats.recordHit(pageLoader.indexOfWord(wordId));
            } else {
                stats.recordHint();
            }
        }
    }

    /**
     * Sort weight of a word, lower first: words answered wrong come first, then words never
     * played, then words known; the random part mixes the words within each group.
     */
    public static int randomWeight(WslState state, Random random) {
        int group;
        if (state == WslState.WSL_WRONG) {
            group = 0;
        } else if (state == null || state == WslState.WSL_NONE) {
            group = 1;
        } else {
            group = 2;
        }
        return group * 1000 + random.nextInt(1000);
    }
}
