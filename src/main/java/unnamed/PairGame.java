/*
 * Runs a word-matching board: the left column of buttons shows lesson words, the right column
 * shows readings in a separately arranged order, and the player checks one button on each side to
 * pair them. PairCache keeps the weighted word order and the left and right slots, which are
 * cleared as pairs are removed. It also keeps, for each word, the ids of other words with the same
 * text or reading, and those count as matches too. A button id encodes side and slot: left ids are
 * slot indexes, right ids are the slot plus the word count, and each tag holds the word id.
 * Checked-change events reach select, which posts removeMatch or hidePair to a Handler. refresh
 * builds the board and fillButtons adds buttons after matches.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import unnamed.LearningState.WslState;
import unnamed.WordEntry.WordListUtils;

public final class PairGame extends GameBase {
    private final PairCache cache;
    /**
     * Maximum number of visible buttons on each side: 9 on screens larger than
     * SCREENLAYOUT_SIZE_LARGE, otherwise 6. It is fixed on the first computeColumns call.
     */
    private int columns = 0;
    /**
     * Passed to the cache as its seed value: 3 on the largest screens, otherwise 2.
     */
    private int rows = 0;
    /**
     * Total height shared by the visible buttons of one side; 0 leaves the split to layout
     * weights.
     */
    private int buttonHeight = 0;
    /**
     * Index i holds the left button for slot i, or null once that slot is matched or empty, so
     * list positions keep lining up with button ids.
     */
    private final List<ToggleButton> leftButtons = new ArrayList<ToggleButton>();
    /**
     * Index k holds the button whose id is k plus the word count, or null.
     */
    private final List<ToggleButton> rightButtons = new ArrayList<ToggleButton>();
    /**
     * The one checked button waiting for a partner, or null.
     */
    private ToggleButton selected = null;

    public PairGame(GamePager<PairGame> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, new PairCache(new PageLoader.Builder.ContextBuilder(context)
                .withLesson(lessonId, false).withCache().withInitialId(initialId).build()));

        cache = (PairCache)pageLoader;
        // Both compute methods store their result, so the limits given to the cache match the
        // counts the buttons use.
        cache.setLimits(computeColumns(context), computeRows(context));
    }

    @Override
    protected WordEntry getPage(int index) {
        // Returns null until the loader is ready, since the slots are built in prepare.
        return !pageLoader.ready ? null : cache.getVisibleItem(index);
    }

    /**
     * One board holds all the words, so the game is a single page: a second page would rebuild the
     * shared button lists.
     */
    @Override
    public int getSpan() {
        // Math.max keeps the span at 1 for a lesson with no words.
        return Math.max(1, cache.size());
    }

    @Override
    public void reset() {
        selected = null;
        leftButtons.clear();
        rightButtons.clear();
        super.reset();
    }

    public void refresh(final MatchWordsFragment host) {
        // Does nothing for a missing host or an inactive game.
        if (host == null || !active) {
            return;
        }

        // The lists are rebuilt from scratch, so a stale selection is unchecked first; setChecked
        // also fires select with false.
        leftButtons.clear();
        rightButtons.clear();
        if (selected != null && selected.isChecked()) {
            selected.setChecked(false);
            selected = null;
        }
        createButtons(host);
    }

    public Pair<ToggleButton, ToggleButton> pickRandomPair(final MatchWordsFragment host) {
        List<ToggleButton> pairLeft = new ArrayList<ToggleButton>();
        List<ToggleButton> pairRight = new ArrayList<ToggleButton>();

        if (selected != null) {
            selected.setChecked(false);
            selected = null;
        }

        // Collects every left and right button that carries the same word id.
        for (int i = 0; i < leftButtons.size(); i++) {
            ToggleButton left = leftButtons.get(i);
            if (left == null) {
                continue;
            }
            for (int j = 0; j < rightButtons.size(); j++) {
                ToggleButton right = rightButtons.get(j);
                if (right == null) {
                    continue;
                }
                // Tags are Integer objects, so equals compares word ids by value.
                if (left.getTag().equals(right.getTag())) {
                    pairLeft.add(left);
                    pairRight.add(right);
                }
            }
        }

        final int pairCount = pairLeft.size();
        if (pairCount <= 0) {
            return null;
        }
        int choice = new Random().nextInt(pairCount);
        // The hinted word is recorded with false, as hidePair does for a wrong pair.
        markPage((int)pairLeft.get(choice).getTag(), false);
        // Calling select directly runs the pairing logic: the first call stores the left button,
        // and the second sees the opposite side and posts a match, because identical word ids
        // always match.
        select(host, pairLeft.get(choice), true);
        select(host, pairRight.get(choice), true);
        return new Pair<ToggleButton, ToggleButton>(pairLeft.get(choice), pairRight.get(choice));
    }

    public void fillButtons(final MatchWordsFragment host) {
        // Nothing is added before the board exists, or once the lists already cover every slot.
        if (leftButtons.isEmpty() || (leftButtons.size() >= cache.size())) {
            return;
        }
        // New slots continue after the last scanned index, so list positions stay equal to button
        // ids.
        int start = leftButtons.size();
        int newCount = 0;
        for (int i = 0; i < leftButtons.size(); i++) {
            if (leftButtons.get(i) != null) {
                newCount++;
            }
        }
        // newCount is the number of buttons still visible. For example, with 6 columns and 2 pairs
        // matched, 4 remain and 2 more slots are added.
        for (int i = 0; i < columns - newCount; i++) {
            int lesson = start + i;
            final WordEntry entry = cache.getVisibleItem(lesson);
            // Past the last slot getVisibleItem returns null and nothing is added.
            if (entry != null) {
                ToggleButton left = createButton(host, entry, lesson, true, host.getLeftLayout(), 0);
                leftButtons.add(left);

                final WordEntry entry2 = cache.getRightItem(lesson);
                ToggleButton right = createButton(host, entry2, lesson, false, host.getRightLayout(), 0);
                rightButtons.add(right);
            }
        }
    }

    public boolean isFinished(final MatchWordsFragment host) {
        return cache.isEmpty();
    }

    public int getTotal() {
        return cache.size();
    }

    public int getRemaining() {
        return cache.countRemaining();
    }

    private void select(final MatchWordsFragment host, final ToggleButton button, final boolean checked) {
        // Events are ignored while the lists are empty, such as after reset or before the first
        // build.
        if (leftButtons.size() <= 0 || rightButtons.size() <= 0) {
            return;
        }

        // An uncheck clears the selection only when it is the selected button.
        if (!checked) {
            if (button == selected) {
                selected = null;
            }
            return;
        }

        // A first pick, or re-checking the same button, just records it.
        if (selected == null || selected == button) {
            selected = button;
            return;
        }

        // Two picks on one side: the older is unchecked and the newer becomes the selection.
        boolean sameSide = (isLeftSide(selected.getId()) == isLeftSide(button.getId()));
        if (sameSide) {
            selected.setChecked(false);
            selected = button;
            return;
        }

        // Left ids are below the word count and right ids at or above it, so firstIndex is the
        // left id, secondIndex the right id, and leftFirst is true when the left button was picked
        // first.
        final int firstIndex = (selected.getId() < button.getId()) ? selected.getId() : button.getId();
        final int secondIndex = (selected.getId() < button.getId()) ? button.getId() : selected.getId();
        final boolean leftFirst = (selected.getId() < button.getId());

        // Posting defers the board change until the current checked-change callback has returned;
        // each posted task skips its work if the page is no longer active.
        Handler h = new Handler();
        WordEntry one = WordListUtils.findById(cache.entries, (int)selected.getTag());
        WordEntry two = WordListUtils.findById(cache.entries, (int)button.getTag());
        if (one == null || two == null) {
            return;
        }

        // Both branches pass the left button's word first and the right button's word second.
        boolean match = (leftFirst ? cache.markMatched(one, two) : cache.markMatched(two, one));
        if (match) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (host.isPageActive()) {
                        removeMatch(host, firstIndex, secondIndex);
                    }
                }
            });
        } else {
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (host.isPageActive()) {
                        hidePair(host, firstIndex, secondIndex, leftFirst);
                    }
                }
            });
        }
    }

    private void removeMatch(final MatchWordsFragment host, int lesson1, int lesson2) {
        // Setting entries to null keeps later indexes in place. The right list index is the id
        // minus the word count, e.g. id 14 with 10 words is index 4.
        ToggleButton left = leftButtons.set(lesson1, null);
        ToggleButton right = rightButtons.set(lesson2 - cache.size(), null);

        // If either slot is already empty, nothing happens.
        if (left == null || right == null) {
            return;
        }
        // Listeners are removed before the host handles the buttons, so later state changes do not
        // re-enter select.
        left.setOnCheckedChangeListener(null);
        right.setOnCheckedChangeListener(null);
        // clearLeft uses the left id as a slot index; clearRight maps the right id back through
        // rightOrder.
        cache.clearLeft(left.getId());
        cache.clearRight(right.getId());
        host.onMatch(left, right);
        selected = null;
        // After a correct pair the word is recorded with true.
        markPage((int)left.getTag(), true);
    }

    private void hidePair(final MatchWordsFragment host, int lesson1, int lesson2, boolean leftFirst) {
        ToggleButton left = leftButtons.get(lesson1);
        ToggleButton right = rightButtons.get(lesson2 - cache.size());
        if (left == null || right == null) {
            return;
        }
        // Unchecking fires select with false, which clears selected when it is one of these
        // buttons.
        left.setChecked(false);
        right.setChecked(false);
        // The word recorded with false is the one on the button that was picked first.
        int entryIndex = leftFirst ? (int)left.getTag() : (int)right.getTag();
        host.onUnmatch(left, right);
        markPage(entryIndex, false);
        selected = null;
    }

    private void createButtons(final MatchWordsFragment host) {
        int allCount = 0;
        // Scans slots from the start until columns visible buttons exist on a side. An empty slot
        // gets a GONE button and a null list entry, so the indexes stay aligned.
        for (int i = 0; i < cache.size(); i++) {
            if (allCount < columns) {
                final WordEntry entry = cache.getVisibleItem(i);
                ToggleButton button = createButton(host, entry, i, true, host.getLeftLayout(), 0);
                if (entry == null) {
                    button.setVisibility(View.GONE);
                    leftButtons.add(null);
                } else {
                    leftButtons.add(button);
                    allCount++;
                }
            }
        }

        int allCount2 = 0;
        for (int k = 0; k < cache.size(); k++) {
            if (allCount2 < columns) {
                final WordEntry item = cache.getRightItem(k);
                ToggleButton right = createButton(host, item, k, false, host.getRightLayout(), 0);
                if (item == null) {
                    right.setVisibility(View.GONE);
                    rightButtons.add(null);
                } else {
                    rightButtons.add(right);
                    allCount2++;
                }
            }
        }
        // The two sides must show equal numbers of buttons; otherwise an IllegalStateException is
        // thrown.
        if (allCount2 != allCount) {
            throw new IllegalStateException();
        }
    }

    private ToggleButton createButton(final MatchWordsFragment host, final WordEntry entry, int lesson, boolean onLeft, LinearLayout layout, int index) {
        // Both sides inflate the same layout without attaching it, so the addView below inserts it
        // with the styled parameters.
        ToggleButton button = (ToggleButton)host.getActivity().getLayoutInflater().inflate(R.layout.label_button_left, layout, false);
        String text = "";
        int tag;
        if (entry != null) {
            if ("pt".equals(AppGlobal.getInstance().getDataStore().getLanguageCode())) {
            }
            // Left buttons show the word and right buttons its reading; an empty slot keeps an
            // empty label and tag -1.
            text = onLeft ? entry.word : entry.reading;
            tag = entry.wordId;
        } else {
            tag = -1;
        }

        // Every caller passes index 0, so each new button is inserted before the ones added
        // earlier.
        layout.addView(button, index, styleButton(host, button, text, !onLeft ? (lesson + cache.size()) : lesson, Integer.valueOf(tag)));

        return button;
    }

    private LinearLayout.LayoutParams styleButton(final MatchWordsFragment host, ToggleButton button, String label, int lesson, Integer tag) {
        // Using the same text for the on and off states keeps the label unchanged when the button
        // is checked.
        button.setText(label);
        button.setTextOn(label);
        button.setTextOff(label);
        // The id carries the side and slot that isLeftSide and the removal methods decode.
        button.setId(lesson);
        button.setTag(tag);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                select(host, (ToggleButton) buttonView, isChecked);
            }
        });
        // Inflating against the LinearLayout gave the button LinearLayout parameters, so the cast
        // holds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        applyLayout(params);

        return params;
    }

    public void setHeight(int height) {
        buttonHeight = height;
        // Re-applies the layout to every live button, so a new height takes effect without
        // rebuilding the board.
        for (View button : leftButtons) {
            if (button != null) {
                applyLayout((LinearLayout.LayoutParams)button.getLayoutParams());
                button.requestLayout();
            }
        }
        for (View button : rightButtons) {
            if (button != null) {
                applyLayout((LinearLayout.LayoutParams)button.getLayoutParams());
                button.requestLayout();
            }
        }
    }

    private void applyLayout(LinearLayout.LayoutParams params) {
        // Without a known height the buttons share the space by weight, 1/columns each. With a
        // height, each button gets height/columns minus its vertical margins, e.g. 600 px over 6
        // columns with 4 px margins gives 92 px.
        if (buttonHeight <= 0) {
            params.height = 0;
            params.weight = 1.0f / columns;
        } else {
            params.height = buttonHeight / columns - params.topMargin - params.bottomMargin;
            params.weight = 0;
        }
    }

    private boolean isLeftSide(int id) {
        return id < cache.size();
    }

    private int computeColumns(Context context) {
        if (columns == 0) {
            // Computed once; later calls return the stored value.
            columns = AppUtils.getScreenLayoutSize(context) > Configuration.SCREENLAYOUT_SIZE_LARGE ? 9 : 6;
        }
        return columns;
    }

    private int computeRows(Context context) {
        if (rows == 0) {
            rows = AppUtils.getScreenLayoutSize(context) > Configuration.SCREENLAYOUT_SIZE_LARGE ? 3 : 2;
        }
        return rows;
    }

    public static final class PairCache extends PageLoader {
        static final ExpansionConstants.GameType gameType = ExpansionConstants.GameType.GAMETYPE_MATCH_WORDS;
        /**
         * Used as min(count, limit) when the right column order is arranged.
         */
        int limit;
        int seed;
        /**
         * Copy of the entries sorted by weight; both slot lists are filled from it.
         */
        private List<WordEntry> leftItems = null;
        /**
         * leftSlots[i] is the word in left slot i, or null after it is matched.
         */
        private List<WordEntry> leftSlots = null;
        /**
         * Starts in the same order as leftSlots; right column position k shows rightSlots at
         * rightOrder[k].
         */
        private List<WordEntry> rightSlots = null;
        private List<Integer> rightOrder = null;
        private Random random = null;
        int count = 0;
        private List<Integer> weights = null;
        /**
         * For each word id, the ids of other words with the same text or reading.
         */
        private SparseArray<Set<Integer>> conflicts = null;

        public PairCache(Builder builder) {
            super(builder);
        }

        public void setLimits(int limit, int seed) {
            this.limit = limit;
            this.seed = seed;
        }

        @Override
        protected void prepare() {
            random = createRandom(false);
            // Collections.copy needs a destination at least as long as the source, hence the null
            // fill.
            leftItems = new ArrayList<WordEntry>(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                leftItems.add(null);
            }
            Collections.copy(leftItems, entries);
            initLists();
        }

        private void initLists() {
            count = entries.size();
            rightOrder = new ArrayList<Integer>(count);
            for (int i = 0; i < count; i++) {
                rightOrder.add(i);
            }
            // Weights are reused when their count matches the entries, as in the vocabulary game.
            if (weights == null || weights.size() != count) {
                weights = new ArrayList<Integer>(count);
                for (int i = 0; i < count; i++) {
                    WslState state = getWslState(entries.get(i).wordId);
                    weights.add(GameBase.randomWeight(state, random));
                }
            }
            // rightOrder is arranged separately from the left order, so the right column does not
            // mirror the left one.
            AppUtils.shuffleChunks(rightOrder, Math.min(count, limit), seed, random);
            // The word list itself, not an index list, is sorted by the weights.
            AppUtils.sortByWeight(leftItems, weights, random);
            leftSlots = new ArrayList<WordEntry>(count);
            rightSlots = new ArrayList<WordEntry>(count);
            for (int i = 0; i < leftItems.size(); i++) {
                leftSlots.add(leftItems.get(i));
                rightSlots.add(leftItems.get(i));
            }
            buildConflicts();
        }

        private void buildConflicts() {
            conflicts = new SparseArray<Set<Integer>>(entries.size());
            // Each word is compared with every other entry, so the work grows with the square of
            // the word count.
            for (int i = 0; i < entries.size(); i++) {
                WordEntry a = entries.get(i);
                Set<Integer> aset = new HashSet<Integer>();
                conflicts.put(a.wordId, aset);
                for (WordEntry b : entries) {
                    if (b == a) {
                        continue;
                    }
                    if (areRelated(a, b)) {
                        aset.add(b.wordId);
                    }
                }
            }
        }

        private boolean areRelated(WordEntry a, WordEntry b) {
            return a.word.equals(b.word) || a.reading.equals(b.reading);
        }

        /**
         * A pair matches when both sides are the same word or b is in a's related set. On a
         * related match, b leaves a's set, a's remaining ids move into b's set, and a's set is
         * dropped. For example, with a={b} and b={a}, matching left a with right b returns true
         * and leaves only b={a}.
         */
        public boolean markMatched(WordEntry a, WordEntry b) {
            if (a.wordId == b.wordId) {
                return true;
            }
            Set<Integer> aset = conflicts.get(a.wordId);
            // Once a word's set has been dropped, the word matches only itself.
            if (aset == null) {
                return false;
            }
            if (!aset.contains(b.wordId)) {
                return false;
            }
            aset.remove(b.wordId);
            Set<Integer> bset = conflicts.get(b.wordId);
            if (bset != null) {
                bset.addAll(aset);
            }
            conflicts.remove(a.wordId);
            return true;
        }

        public boolean isEmpty() {
            // The board is finished once every left slot is cleared.
            for (int i = 0; i < leftSlots.size(); i++) {
                if (leftSlots.get(i) != null) {
                    return false;
                }
            }
            return true;
        }

        public int countRemaining() {
            int count = 0;
            for (int i = 0; i < leftSlots.size(); i++) {
                if (leftSlots.get(i) != null) {
                    count++;
                }
            }
            return count;
        }

        WordEntry getVisibleItem(int index) {
            if (index < 0 || leftSlots == null || index >= leftSlots.size()) {
                return null;
            }
            return leftSlots.get(index);
        }

        WordEntry getRightItem(int index) {
            // Accepts either a slot index or a right button id, which is the slot plus count.
            index = (index >= count) ? (index - count) : index;
            return rightSlots.get(rightOrder.get(index));
        }

        void clearLeft(int index) {
            leftSlots.set(index, null);
        }

        void clearRight(int index) {
            // Clears the word shown at that right position, found through rightOrder, not the slot
            // with the same number.
            index = (index >= count) ? (index - count) : index;
            rightSlots.set(rightOrder.get(index), null);
        }

        int size() {
            return count;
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
