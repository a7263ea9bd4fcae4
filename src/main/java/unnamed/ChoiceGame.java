package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Common part of the games whose pages ask for one word among a few choices (choose the word, find
 * the image, listen and choose). Each pager position gets a round: the word asked, taken in the
 * weighted order, and the choices shown with it. Only the first answer of a round is recorded for
 * the word asked, so a round opened with a wrong answer leaves the word wrong.
 */
abstract class ChoiceGame extends GameBase implements PageLoader.PageListener {
    private final RoundCache cache;
    /**
     * Rounds keyed by pager position, so a page built again shows the same round until reset.
     */
    private final SparseArray<Round> rounds = new SparseArray<Round>();
    /**
     * Views waiting for a word's image; several pages may show the same word.
     */
    private final SparseArray<List<WeakReference<ImageView>>> imageViews = new SparseArray<List<WeakReference<ImageView>>>();
    /**
     * The listening games play the word asked when its page comes up.
     */
    private final boolean playOnShow;

    static final class Round {
        final WordEntry answer;
        final List<WordEntry> choices;
        /**
         * Ids of the wrong choices already picked.
         */
        final Set<Integer> wrongIds = new HashSet<Integer>();
        boolean recorded = false;
        boolean solved = false;

        Round(WordEntry answer, List<WordEntry> choices) {
            this.answer = answer;
            this.choices = choices;
        }

        WordEntry findChoice(int wordId) {
            for (WordEntry choice : choices) {
                if (choice.wordId == wordId) {
                    return choice;
                }
            }
            return null;
        }
    }

    ChoiceGame(GamePager<?> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId,
               ExpansionConstants.GameType gameType, boolean playOnShow) {
        super(pager, new RoundCache(new PageLoader.Builder.ContextBuilder(context)
                .withIndex(indexBuilder).withLesson(lessonId, false)
                .withCacheMode(PageLoader.CacheMode.CACHE_ALL, pager.getViewportWidth(), pager.getViewportHeight())
                .withCache().withDecode().withInitialId(initialId).build(), gameType));
        cache = (RoundCache) pageLoader;
        this.playOnShow = playOnShow;
    }

    @Override
    protected WordEntry getPage(int index) {
        final Round round = rounds.get(index);
        return round != null ? round.answer : cache.getItem(index);
    }

    @Override
    public void reset() {
        rounds.clear();
        imageViews.clear();
        super.reset();
    }

    /**
     * The round of a pager position, made on first use with at most count choices (the word asked
     * among them, at a random place). Null before the words are loaded.
     */
    Round getRound(int position, int count) {
        Round round = rounds.get(position);
        if (round == null) {
            final WordEntry answer = cache.getItem(position);
            if (answer == null) {
                return null;
            }
            final List<WordEntry> others = new ArrayList<WordEntry>();
            for (WordEntry entry : cache.entries) {
                // Words written or translated alike would give two right-looking choices.
                if (entry.wordId != answer.wordId && !entry.word.equals(answer.word)
                        && !entry.reading.equals(answer.reading)) {
                    others.add(entry);
                }
            }
            Collections.shuffle(others, cache.random);
            final List<WordEntry> choices = new ArrayList<WordEntry>(count);
            choices.add(answer);
            for (int i = 0; i < others.size() && choices.size() < count; i++) {
                choices.add(others.get(i));
            }
            Collections.shuffle(choices, cache.random);
            round = new Round(answer, choices);
            rounds.put(position, round);
        }
        return round;
    }

    /**
     * Checks a choice. The first answer of the round is recorded for the word asked; the right
     * one also plays the word once (when sound is on).
     */
    boolean answer(Round round, int wordId) {
        final boolean correct = (wordId == round.answer.wordId);
        if (!round.recorded) {
            round.recorded = true;
            markPage(round.answer.wordId, correct);
        }
        if (correct) {
            if (!round.solved) {
                round.solved = true;
                playWord(round.answer.wordId, false, false);
            }
        } else {
            round.wrongIds.add(wordId);
        }
        return correct;
    }

    /**
     * Called when a page is built: plays its word if the page is the one shown (pages next to it
     * are built ahead and play theirs when selected).
     */
    void onRoundShown(int position, Round round) {
        final ViewPager pager = gamePager.getPager();
        if (playOnShow && !round.solved && pager != null && pager.getCurrentItem() == position) {
            playWord(round.answer.wordId, false, false);
        }
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {
        super.onPageSelected(pager, position);
        final Round round = rounds.get(position);
        if (playOnShow && round != null && !round.solved) {
            playWord(round.answer.wordId, false, false);
        }
    }

    /**
     * Plays a word; force plays it even with sound off (the user asked for it).
     */
    void playWord(int wordId, boolean force, boolean slow) {
        pageLoader.playSound(wordId, force, slow);
    }

    /**
     * Time in ms to leave a solved round on screen: the word's sound, at least min.
     */
    int getShowTime(Round round, int min) {
        return Math.max(min, pageLoader.getWordTime(round.answer.wordId));
    }

    void loadImage(ImageView into, int wordId) {
        List<WeakReference<ImageView>> views = imageViews.get(wordId);
        if (views == null) {
            views = new ArrayList<WeakReference<ImageView>>();
            imageViews.put(wordId, views);
        }
        views.add(new WeakReference<ImageView>(into));
        pageLoader.loadImage(wordId, null, this);
    }

    @Override
    public void onBitmapLoaded(int wordId, Bitmap bitmap) {
        final List<WeakReference<ImageView>> views = imageViews.get(wordId);
        if (views != null) {
            for (WeakReference<ImageView> ref : views) {
                if (ref.get() != null) {
                    ref.get().setImageBitmap(bitmap);
                }
            }
            imageViews.delete(wordId);
        }
    }

    /**
     * The lesson's words in an order weighted by their learning state for the game type.
     */
    static final class RoundCache extends PageLoader {
        private final ExpansionConstants.GameType gameType;
        private final List<Integer> order = new ArrayList<Integer>();
        private List<Integer> weights = null;
        Random random = new Random();

        RoundCache(Builder builder, ExpansionConstants.GameType gameType) {
            super(builder);
            this.gameType = gameType;
        }

        @Override
        protected void prepare() {
            random = createRandom(false);
            final int count = entries.size();
            order.clear();
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            if (weights == null || weights.size() != count) {
                weights = new ArrayList<Integer>(count);
                for (int i = 0; i < count; i++) {
                    weights.add(GameBase.randomWeight(getWslState(entries.get(i).wordId), random));
                }
            }
            AppUtils.sortByWeight(order, weights, random);
            // The word asked for first comes first.
            final int initial = indexOfWord(initialId);
            if (initialId != -1 && initial >= 0) {
                final int pos = order.indexOf(initial);
                order.set(pos, order.get(0));
                order.set(0, initial);
            }
        }

        /**
         * The word at a place of the order, null out of range.
         */
        WordEntry getItem(int index) {
            if (entries == null || index < 0 || index >= order.size()) {
                return null;
            }
            return entries.get(order.get(index));
        }

        @Override
        public ExpansionConstants.GameType getGameType() {
            return gameType;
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
