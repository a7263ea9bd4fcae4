/*
 * Runs a write-the-word game over a shuffled word list, one card per pager position. On the first
 * visit to a position, LetterHintSource picks the word, the letter positions to ask for and a set
 * of letter choices (answer letters plus random decoys); the resulting WordSlots is cached in
 * cardStates, so later visits only rebind the views. Letter presses and auto-taken letters go
 * through the cached WordSlots, and wrong presses or taken letters mark the word as missed. A
 * completed card marks the word as passed and plays its sound once per word. Images load
 * asynchronously and are delivered to weakly held ImageViews keyed by word id. reset clears every
 * per-session cache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class WriteWordGame extends GameBase implements PageLoader.PageListener {

    private final LetterHintSource hintSource;
    /**
     * Weak references let a destroyed page's view be collected while its image is still loading.
     */
    private final SparseArray<WeakReference<ImageView>> imageViews = new SparseArray<>();
    private boolean dirty = false;

    /**
     * Keyed by pager position; holding a position's state here is what makes a revisited page show
     * the same word and progress.
     */
    private final SparseArray<WordSlots> cardStates = new SparseArray<>();
    /**
     * Word ids whose sound has already played after completion, so replays are skipped.
     */
    private final Set<Integer> revealedIds = new HashSet<>();

    public WriteWordGame(GamePager<WriteWordGame> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, new LetterHintSource(
                new PageLoader.Builder.ContextBuilder(context).withIndex(indexBuilder).
                        withLesson(lessonId, true).
                        withCacheMode(PageLoader.CacheMode.CACHE_FEW, pager.getViewportWidth(), pager.getViewportHeight()).
                        withMarks().
                        withCache().withDecode().
                        withInitialId(initialId).
                        build()
        ));

        // The loader built above is stored by the base class as pageLoader; it is kept here again
        // with its concrete type.
        this.hintSource = (LetterHintSource)pageLoader;
    }

    /**
     * Returns the hint value of the word shown by the given fragment.
     * Returns 1000 when no positive hint value applies or on error.
     */
    public int getHintCost(final WriteWordFragment gf) {
        try {
            // getWordId gives -1 when the page has no card yet, so only positive ids reach the
            // lookup; an id of 0 also falls through to 1000.
            Integer wordId = this.getWordId(gf);
            if (pageLoader != null && wordId > 0) {
                int hintValue = this.pageLoader.getHintValue(wordId);
                // The stored hint value only counts when the data store enables hint values;
                // otherwise the default of 1000 applies.
                if (AppGlobal.getInstance().getDataStore().usesHintValues() && (hintValue > 0) ) {
                    return hintValue;
                }
            }
            return 1000;
        } catch (Exception ee) {
        }
        return 1000;
    }

    @Override
    protected WordEntry getPage(int idx) {
        // Until the loader is ready no page exists; afterwards idx is a slot in the shuffled
        // order, not an entry index.
        return !pageLoader.ready ? null : hintSource.getWord(idx);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (dirty) {
            dirty = false;
        }
    }

    @Override
    public void onBitmapLoaded(int id, Bitmap result) {
        WeakReference<ImageView> ref = imageViews.get(id);
        if (ref != null) {
            if (ref.get() != null) {
                ref.get().setImageBitmap(result);
            }
            // The entry is removed after delivery, so a later load for the same id reaches no view
            // unless loadImageInto registers one again.
            imageViews.delete(id);
        }
    }

    @Override
    public void reset() {
        imageViews.clear();
        cardStates.clear();
        hintSource.resetUsage();
        revealedIds.clear();
        // The local caches are cleared before super.reset() runs.
        super.reset();
    }

    private void loadImageInto(ImageView into, int id) {
        // Registered before loading so onBitmapLoaded finds the view; only one view per id, and a
        // second registration replaces the first.
        imageViews.put(id, new WeakReference<>(into));
        pageLoader.loadImage(id, hintSource.order, this);
    }

    public void showCard(WriteWordFragment f) {
        // Inactive games build and bind nothing; the page stays as it is until showCard is called
        // again while active.
        if (!active) {
            return;
        }
        WordSlots state = cardStates.get(f.getPosition());
        if (state == null) {
            createCard(f);
        } else {
            bindCard(f, state);
        }
    }

    public int getWordId(final WriteWordFragment f) {
        try {
            if (cardStates != null) {
                WordSlots state = cardStates.get(f.getPosition());
                if (state != null) {
                    // Returns -1 when this position has no card yet or when the lookup throws.
                    return state.getEntry().wordId;
                }
            }
        } catch(Exception ee) {

        }
        return -1;
    }

    public void updateButtons(WriteWordFragment f) {
        WordSlots state = cardStates.get(f.getPosition());
        if (state != null) {
            List<String> options = state.getDisplayOptions();
            // Buttons past the number of options are blanked with a transparent background and
            // given state false; e.g. 10 buttons and 7 options leave buttons 7 to 9 empty.
            for (int i = 0; i < f.buttons.size(); ++i) {
                boolean hasText = i < options.size();
                Button button = f.buttons.get(i);
                button.setBackgroundResource(hasText ? R.drawable.text_button_bg_faded : R.drawable.text_button_bg_transparent);
                button.setText(hasText ? WordSlots.decorate(options.get(i)) : "");
                f.setButtonState(button, hasText);
            }
        }
    }

    public boolean useHint(WriteWordFragment f) {
        WordSlots state = cardStates.get(f.getPosition());
        // Only a completed card counts; for an incomplete one nothing is marked and false is
        // returned.
        boolean complete = state.isComplete();
        if (complete) {
            // nextIndex maps the position to the same entry that createCard used, as long as no
            // reshuffle has happened in between.
            int nextIdx = hintSource.nextIndex(f.getPosition());
            WordEntry entry = hintSource.entries.get(nextIdx);
            int wordId = entry.wordId;
            markPage(wordId, true);
            // Marking happens on each call, but the sound plays only the first time a word is
            // revealed.
            if (!revealedIds.contains(wordId)) {
                hintSource.playSound(wordId, false, false);
                revealedIds.add(wordId);
            }
        }
        return complete;
    }

    public boolean onLetterPressed(WriteWordFragment f, Button button) {
        WordSlots state = cardStates.get(f.getPosition());
        boolean correct = state.typeLetter(WordSlots.letterOf(button));
        // A wrong letter marks the word as missed, and it stays marked even after later correct
        // presses.
        if (!correct) {
            markPage(state.getEntry().wordId, false);
        }
        return correct;
    }


    public void setTitle(WriteWordFragment f) {
        WordSlots state = cardStates.get(f.getPosition());
        f.messageText.setText(AppUtils.htmlToSpanned(state.getEntry().prefix + state.toHtml()));
    }

    private void createCard(WriteWordFragment f) {
        if (!active) {
            return;
        }
        int position = f.getPosition();
        Pair<Integer, Pair<List<Integer>, List<String>>> pair = hintSource.pickWord(position);
        int wordIndex = pair.first;
        WordEntry entry = hintSource.entries.get(wordIndex);
        // Assumes state is non-null, so it must only be called for a position that showCard has
        // already filled.
        WordSlots state = new WordSlots(entry.word, entry.reading, pair.second.first, '_', 0);
        state.setEntry(entry);
        state.setOptions(pair.second.second);
        // The card is cached before binding, so the next showCard for this position takes the
        // bindCard path.
        cardStates.append(position, state);
        bindCard(f, state);
    }

    public Character takeLetter(WriteWordFragment f) {
        WordSlots state = cardStates.get(f.getPosition());
        if (state == null) {
            return null;
        }
        Character auto = state.nextExpectedLetter();
        // Unlike peekLetter, taking a letter counts against the word by marking it as missed.
        if (auto != null) {
            markPage(state.getEntry().wordId, false);
        }
        return auto;
    }

    public Character peekLetter(WriteWordFragment f) {
        WordSlots state = cardStates.get(f.getPosition());
        if (state == null) {
            return null;
        }
        return state.nextExpectedLetter();
    }

    private void bindCard(WriteWordFragment f, WordSlots state) {
        // The image is requested again on every bind, because onBitmapLoaded drops the view entry
        // after each delivery.
        loadImageInto(f.bannerImage, state.getEntry().wordId);
        f.messageText.setText(AppUtils.htmlToSpanned(state.getEntry().prefix + state.toHtml()));
        f.hintText.setText(state.getLabel());
        List<String> options = state.getDisplayOptions();
        for (int i = 0; i < f.buttons.size(); ++i) {
            boolean hasText = i < options.size();
            Button button = f.buttons.get(i);
            button.setBackgroundResource(hasText ? R.drawable.text_button_bg_faded : R.drawable.text_button_bg_transparent);
            button.setText(hasText ? WordSlots.decorate(options.get(i)) : "");
            f.setButtonState(button, hasText);
        }
    }

    @Override
    public void finish(GamePager.GameStats gameStats) {
        super.finish(gameStats);
    }

    //---------------------------------------------------------------------------
    // implementation
    //---------------------------------------------------------------------------
    static class LetterHintSource extends PageLoader {
        public static final ExpansionConstants.GameType GAME_TYPE = ExpansionConstants.GameType.GAMETYPE_WRITE_WORD;

        /**
         * Recreated in prepare, and used for shuffling, letter picks and decoys.
         */
        private Random random = null;
        /**
         * -1 means the order has not been shuffled since the last prepare, so the next nextIndex
         * call shuffles it.
         */
        private int position = -1;
        /**
         * Entry indices in play order; slot i holds the entry shown at pager position i.
         */
        final List<Integer> order = new ArrayList<>();

        /**
         * Built once from the word entries; prepare keeps an existing pool.
         */
        private Set<Character> letterPool = null;

        /**
         * Adds numHints for each word picked, even when fewer letter positions were found;
         * resetUsage sets it back to zero.
         */
        private int usedCount = 0;

        /**
         * Indexed by the zero-based difficulty, so that value must be 0, 1 or 2.
         */
        private static final int[] HINT_COUNTS = {5, 6, 7};
        private static final double[] HINT_RATIOS = {0.4, 0.4, 0.5};

        /**
         * Per-item weights, computed once and reused by every later shuffle; setWeights and
         * getWeights replace and expose them.
         */
        private List<Integer> weights = null;

        public LetterHintSource(final Builder builder) {
            super(builder);
        }

        @Override
        protected void prepare() {
            // A new random and a position of -1 make the next nextIndex call shuffle the order
            // again.
            random = createRandom(false);
            position = -1;
            if (letterPool == null) {
                collectLetters();
            }
        }

        public void resetUsage() {
            usedCount = 0;
        }

        private void shuffleOrder() {
            order.clear();
            int size = entries.size();
            for (int i = 0; i < size; ++i) { order.add(i); }

            // The weights come from each word's learning state and are drawn only while none are
            // set; later shuffles reuse them and only the tie-breaking randomness changes.
            if(weights == null) {
                weights = new ArrayList<>(size);
                for(int i = 0; i < size; ++i) {
                    LearningState.WslState wslState = this.getWslState(this.entries.get(i).wordId);
                    int w = GameBase.randomWeight(wslState, random);
                    weights.add(w);
                }
            }

            AppUtils.sortByWeight(order, weights, random);


            // The entry whose id matches initialId is swapped into the first slot so it comes up
            // first.
            if (initialId != -1) {
                // Example: order [3, 0, 2, 1] with the initial word at entry 2 swaps slots 0 and
                // 2, giving [2, 0, 3, 1].
                int initPos = entries.indexOf(WordEntry.WordListUtils.findById(entries, initialId));
                if (initPos >= 0) {
                    int pos = order.indexOf(initPos);
                    if (pos >= 0 && order.size() > 0) {
                        int tmp = order.get(0);
                        order.set(0, initPos);
                        order.set(pos, tmp);
                    }
                }
            }

        }

        /**
         * The returned index comes from the position argument, so a pager position maps to the
         * same word until a reshuffle; the field only records that a shuffle happened. A position
         * at or past entries.size() throws.
         */
        int nextIndex(int position) {
            if (this.position < 0) {
                shuffleOrder();
                this.position = 0;
            }
            ++this.position;
            return order.get(position);
        }

        public WordEntry getWord(int index) {
            // index is a slot in the shuffled order; values outside [0, entries.size()) give null
            // instead of throwing.
            return index < 0 || index >= entries.size() ? null : entries.get(order.get(index));
        }

        public Pair<Integer, Pair<List<Integer>, List<String>>> pickWord(int position) {
            int wordIndex = nextIndex(position);
            WordEntry item = entries.get(wordIndex);
            String answer = item.word;
            // Picks the letter positions to ask for first, then builds up to 10 letter choices
            // that include the letters at those positions.
            List<Integer> takenIndex = pickLetterPositions(answer);
            List<String> choices = pickDecoyLetters(answer, takenIndex, 10);
            return new Pair<>(wordIndex, new Pair<>(takenIndex, choices));
        }

        private List<Integer> pickLetterPositions(String word) {
            List<Integer> indexPool = new ArrayList<>(word.length());
            for (int i = 0; i < word.length(); ++i) {
                indexPool.add(i);
            }
            AppUtils.shuffleList(indexPool, random);
            int difLevel
                    =  UserSettings.toZeroBased(AppGlobal.getInstance().getDataStore().getDifficulty());

            // Example at zero-based difficulty 0 with an 8-letter word: round(8 × 0.4) = 3, min(5,
            // 3) = 3. A 1-letter word rounds to 0 and is raised to 1.
            int numHints = Math.min(HINT_COUNTS[difLevel], (int) Math.round(word.length() * HINT_RATIOS[difLevel]));
            if (numHints <= 0)
                numHints = 1;
            List<Integer> pos = new ArrayList<>(numHints);
            // Positions are taken in shuffled order and only if their letter is allowed. The count
            // goes up by one for each accepted position and down by whatever countRepeatedLetters
            // reports for the picks so far. The loop also stops once the pool is used up, so the
            // list can be shorter than numHints.
            for (int i = 0, p = 0, x; i < indexPool.size() && p < numHints; ++i) {
                if (LetterUtils.isAllowedLetter(word.charAt(x = indexPool.get(i)))) {
                    pos.add(x);
                    p += 1;
                    p -= LetterUtils.countRepeatedLetters(pos, word);
                }
            }
            usedCount += numHints;
            return pos;
        }

        /**
         * Builds the letter pool from the letters of all the words;
         * if fewer than 10 letters are found, tops it up with letters
         * from a raw text resource.
         */
        private void collectLetters() {
            letterPool = new HashSet<>();
            for (WordEntry item : entries) {
                String s = AppUtils.toLowerCasePt(item.word);
                for (int i = 0; i < s.length(); ++i) {
                    letterPool.add(s.charAt(i));
                }
            }

            try {
                // The raw text only tops the pool up until it reaches 10 letters; its characters
                // are added without lowercasing, and a read failure leaves the pool as it was
                // built from the words.
                if (letterPool.size() < 10) {
                    String rawFile = AppUtils.readRawText(getContext(), R.raw.pt_words);
                    if((rawFile != null) && (rawFile.length() > 0)) {
                        for (int i = 0; i < rawFile.length(); ++i) {
                            Character c = rawFile.charAt(i);
                            if (Character.isLetter(c)) {
                                letterPool.add(c);
                                if (letterPool.size() >= 10) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch(Exception ee) {

            }
        }

        private List<String> pickDecoyLetters(String word, List<Integer> takenIndex, int maxPoolSize) {
            Set<Character> poolSet = new HashSet<>(maxPoolSize);
            word = AppUtils.toLowerCasePt(word);
            // The answer letters come first; repeated letters collapse in the set, e.g. taken
            // letters a, c, a give {a, c} and leave room for 8 decoys.
            for (int i = 0; i < takenIndex.size(); ++i) {
                poolSet.add(word.charAt(takenIndex.get(i)));
            }
            int remain = maxPoolSize - poolSet.size();
            List<Character> available = new ArrayList<>(letterPool);
            available.remove(poolSet);
            // Draws without replacement from a copy of the pool, so each letter is tried at most
            // once; an allowed letter not already in the set counts as a decoy, and the loop ends
            // early if the pool runs out.
            for (int p = 0; p < remain && available.size() > 0; ) {
                Character letterAt = available.remove(random.nextInt(available.size()));
                if (LetterUtils.isAllowedLetter(letterAt) && poolSet.add(letterAt)) {
                    ++p;
                }
            }
            // The order comes from the HashSet iteration, not from the word or the random draws.
            List<String> l = new ArrayList<>();
            for (Character c2 : poolSet) {
                l.add(Character.toString(c2));
            }
            return l;
        }

        @Override
        public ExpansionConstants.GameType getGameType() {
            return GAME_TYPE;
        }

        @Override
        protected void setWeights(List<Integer> weights) {
            // The list given here is used as-is by shuffleOrder, which indexes it by entry index;
            // a non-null list stops it from drawing new weights.
            this.weights = weights;
        }

        @Override
        protected List<Integer> getWeights() {
            return weights;
        }
    }

}
