/*
 * Runs a paged vocabulary game: each lesson word gets its own page, the word's sound plays when
 * the selected page changes, and its picture loads in the background. PagerCache, built in the
 * constructor, holds the lesson entries and a weighted, shuffled order. Every lesson index the
 * game receives is a position in that order and is resolved through getItem. onPageSelected drives
 * each step: it records the position, then loadPage calls bindItem to set the title, phoneme and
 * favorite state, and plays the word. attachFragment registers a speech fragment under its word id
 * so that onBitmapLoaded can hand it the picture once, through a weak reference.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.LearningState.WslState;
import unnamed.WordEntry.WordListUtils;

public final class PagerGame extends GameBase implements PageLoader.PageListener {
    private final PagerCache cache;
    /**
     * Speech fragments waiting for their picture, keyed by word id. Weak references let a
     * discarded fragment be collected before its image arrives, and each entry is deleted once a
     * bitmap for that word is delivered.
     */
    private final SparseArray<WeakReference<GameSpeechFragment>> fragments;
    /**
     * Last selected pager position. It is -1 after construction or reset, so the first selection
     * always counts as a move and plays the word.
     */
    private int currentPage = -1;

    public PagerGame(GamePager<PagerGame> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        // The loader is built here and handed to GameBase, with the pager's viewport width and
        // height passed along with the CACHE_FEW mode.
        super(pager, new PagerCache(new PageLoader.Builder.ContextBuilder(context)
                .withIndex(indexBuilder).withLesson(lessonId, false).withMarks()
                .withCacheMode(PageLoader.CacheMode.CACHE_FEW, pager.getViewportWidth(), pager.getViewportHeight())
                .withCache().withDecode().withCycle(true).withInitialId(initialId).withSync().build()));

        this.fragments = new SparseArray<WeakReference<GameSpeechFragment>>();
        // GameBase keeps the loader as pageLoader; the cast gives typed access to the order, count
        // and settings kept by PagerCache.
        cache = (PagerCache)pageLoader;
    }

    /**
     * forward is false when the same position is selected again, so rebinding the page does not
     * replay its sound.
     */
    public void loadPage(final VocabularyFragment fragment, boolean forward) {
        bindItem(fragment, fragment.getCurrentLessonIndex());
        if (forward) {
            playWord(fragment, false, false);
        }
    }

    /**
     * Flips the word's favorite flag, persists it through the cache and returns the new state,
     * e.g. an unmarked word becomes marked and true is returned.
     */
    public boolean toggleMark(VocabularyFragment fragment) {
        WordEntry item = getPage(fragment.getCurrentLessonIndex());
        boolean mark = !item.getSelected();
        item.setSelected(mark);
        cache.saveEntry(item);
        return mark;
    }

    public void attachFragment(GameSpeechFragment fragment) {
        int pos = fragment.getWindowPosition();
        // A negative window position is reported to analytics without crashing, and nothing is
        // registered or loaded.
        if (pos < 0) {
            AnalyticsTracker.logException(new Exception("invalid image fragment position"), false);
            return;
        }

        WordEntry item = cache.getItem(pos);
        fragment.setTitleText(item.reading);
        // The reference is stored before loadImage, so even a bitmap delivered during that call
        // finds its fragment.
        fragments.put(item.wordId, new WeakReference<GameSpeechFragment>(fragment));
        cache.loadImage(item.wordId, cache.order, this);
    }

    @Override
    public WordEntry getPage(int index) {
        return cache.getItem(index);
    }

    @Override
    public WordEntry getCurrent() {
        // The displayed lesson index is read from the first pager page; if that page is not a
        // VocabularyFragment, the cast throws ClassCastException.
        VocabularyFragment fragment = (VocabularyFragment)gamePager.getPage(0);

        return getPage(fragment.getCurrentLessonIndex());
    }

    @Override
    public void reloadItem(GameFragment<?> fragment) {
        VocabularyFragment page = (VocabularyFragment)fragment;
        if (page != null) {
            playWord(page, false, false);
        }
    }

    public int getTimeLimit() {
        // Default limit in milliseconds. It is kept when sound is off, when the word has no
        // timing, or when anything in the lookup throws.
        int millis = 3250;
        try {
            WordEntry entry = getCurrent();
            Integer wordId = entry.wordId;
            if (pageLoader != null && wordId > 0) {
                int wordTime = pageLoader.getWordTime(wordId);
                if (AppGlobal.getInstance().getDataStore().isSoundEnabled() && wordTime > 0) {
                    // The word's spoken time plus 1500 ms: a word timed at 2000 ms gets 3500 ms.
                    millis = wordTime + 1500;
                }
            }
        } catch (Exception ex) {
            // keep the default time
        }
        return millis;
    }

    public UserSettings getConfig() {
        return cache.settings;
    }

    public void markWrong(int wordId) {
        // Writes false for the word straight into the loader's marks, while bindItem passes true
        // through GameBase.markPage.
        cache.markPage(wordId, false);
    }

    public void playWord(VocabularyFragment fragment, boolean force, boolean slow) {
        int currentItem = fragment.getCurrentLessonIndex();
        // A negative lesson index plays nothing.
        if (currentItem >= 0) {
            int n = cache.getItem(currentItem).wordId;
            cache.playSound(n, force, slow);
        }
    }

    public void bindItem(final VocabularyFragment fragment, int index) {
        if (fragment == null || index < 0) {
            return;
        }

        WordEntry item = cache.getItem(index);
        // The pager title shows the word, while attachFragment titles the speech fragment with the
        // reading.
        fragment.setTitle(item.word);
        GameSpeechFragment page = fragment.getPageForLesson(index);
        // The speech fragment for this lesson may not exist yet; in that case the phoneme and
        // favorite state are left as they are.
        if (page != null) {
            fragment.setPhonemeVisible(page.isPhonemesShown());
            page.setFavorite(item.getSelected());
        }
        markPage(item.wordId, true);
    }

    public int getCount() {
        return cache.count;
    }

    /**
     * Number of the lesson's words at a level, 1 to 3.
     */
    public int getItemCount(int level) {
        return cache.getLevelCount(level);
    }

    public int getWordIndex(int wordId) {
        return cache.indexOfWord(wordId);
    }

    @Override
    public void onBitmapLoaded(int wordId, Bitmap bitmap) {
        // The entry is deleted even when its fragment has already been collected, so each
        // registration receives at most one bitmap.
        WeakReference<GameSpeechFragment> ref = fragments.get(wordId);
        if (ref != null) {
            if (ref.get() != null) {
                ref.get().setGameImage(bitmap);
            }
            fragments.delete(wordId);
        }
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {
        super.onPageSelected(pager, position);
        boolean forward = (position != currentPage);
        currentPage = position;
        VocabularyFragment fragment = (VocabularyFragment) gamePager.getPage(0);
        // A negative fragment position means the fragment is not placed yet, so nothing is bound
        // or played.
        if (fragment !=  null && fragment.getPosition() >= 0) {
            loadPage(fragment, forward);
        }
    }

    @Override
    public void reset() {
        fragments.clear();
        // Clearing the position makes the next selection play the word even if it lands on the
        // same page.
        currentPage = -1;
        super.reset();
    }

    @Override
    public int getSpan() {
        return 1;
    }

    public static final class PagerCache extends PageLoader {
        private static final ExpansionConstants.GameType GAME_TYPE = ExpansionConstants.GameType.GAMETYPE_VOCABULARY;
        List<Integer> order= null;
        private Random random = null;
        private List<Integer> weights = null;
        int count = 0;

        public PagerCache(Builder builder) {
            super(builder);
        }

        /**
         * Never returns null. An index outside the order, or an order value outside entries,
         * yields a freshly reset WordEntry, so callers can read its fields without checks.
         */
        public WordEntry getItem(int index) {
            WordEntry entry = new WordEntry();
            entry.reset();
            if (index < 0 || entries == null || order == null || order.size() <= index) {
                return entry;
            }

            // index is a position in the shuffled order; the value stored there is an index into
            // entries.
            int n = order.get(index);
            if (n < 0 || entries.size() <= n) {
                return entry;
            }

            entry = entries.get(n);

            return entry;
        }

        @Override
        protected void prepare() {
            // Needs the entries loaded, since shuffleOrder reads their count and each word id.
            random = createRandom(false);
            shuffleOrder();
        }

        private void shuffleOrder() {
            count = entries.size();
            order = new ArrayList<Integer>(count);
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            // Weights are recomputed only when they are missing or have the wrong length, so a
            // list given through setWeights with one weight per entry is kept.
            if (weights == null || weights.size() != count) {
                weights = new ArrayList<Integer>(count);
                for (int i = 0; i < count; i++) {
                    WslState state = getWslState(entries.get(i).wordId);
                    weights.add(GameBase.randomWeight(state, random));
                }
            }
            // order starts as 0..count-1 and is rearranged according to the weights, using the
            // shared random source.
            AppUtils.sortByWeight(order, weights, random);
            // move the initially requested word to the front
            if (initialId != -1) {
                // Finds the requested word's index in entries, then where that index sits in
                // order. For example, with order [2,4,0,1,3] and the word at entries index 4,
                // position 1 is swapped with position 0, giving [4,2,0,1,3].
                int idx = entries.indexOf(WordListUtils.findById(entries, initialId));
                // If the lookup yields no entry in the list, idx is negative and the order stays
                // as sorted.
                if (idx >= 0) {
                    idx = order.indexOf(idx);
                    if (idx >= 0 && order.size() > 0) {
                        int zero = order.get(0);
                        order.set(0, order.get(idx));
                        order.set(idx, zero);
                    }
                }
            }
        }

        @Override
        public ExpansionConstants.GameType getGameType() {
            return GAME_TYPE;
        }

        @Override
        protected void setWeights(List<Integer> weights) {
            this.weights = weights;
        }

        @Override
        protected List<Integer> getWeights() {
            return weights;
        }
    }
}
