package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listen and write: each page plays a word and shows it with letters missing, to be written with
 * the letter buttons; its translation is the clue. Words, missing letters and letter choices come
 * from the write-word game's letter source (WriteWordGame.LetterHintSource), recorded under this
 * game's type; answers are recorded as there: a wrong letter or a letter given by the help button
 * marks the word wrong, the word written out marks it right.
 */
public final class ListenWriteGame extends GameBase {
    private final ListenHintSource hintSource;
    /**
     * Card progress keyed by pager position, so a page built again keeps its word and letters.
     */
    private final SparseArray<WordSlots> cardStates = new SparseArray<>();
    /**
     * Words already played on completion since the last reset.
     */
    private final Set<Integer> revealedIds = new HashSet<>();

    public ListenWriteGame(GamePager<ListenWriteGame> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, new ListenHintSource(new PageLoader.Builder.ContextBuilder(context)
                .withIndex(indexBuilder).withLesson(lessonId, true)
                .withCacheMode(PageLoader.CacheMode.CACHE_FEW, pager.getViewportWidth(), pager.getViewportHeight())
                .withInitialId(initialId).build()));
        this.hintSource = (ListenHintSource) pageLoader;
    }

    @Override
    protected WordEntry getPage(int idx) {
        return !pageLoader.ready ? null : hintSource.getWord(idx);
    }

    @Override
    public void reset() {
        cardStates.clear();
        hintSource.resetUsage();
        revealedIds.clear();
        super.reset();
    }

    /**
     * Binds the page's word, picked on its first showing, and plays it if the page is the one
     * shown (the pages next to it are built ahead and play when selected).
     */
    public void showCard(ListenWriteFragment f) {
        if (!active) {
            return;
        }
        final int position = f.getPosition();
        WordSlots state = cardStates.get(position);
        if (state == null) {
            final Pair<Integer, Pair<List<Integer>, List<String>>> pair = hintSource.pickWord(position);
            final WordEntry entry = hintSource.entries.get(pair.first);
            state = new WordSlots(entry.word, entry.reading, pair.second.first, '_', 0);
            state.setEntry(entry);
            state.setOptions(pair.second.second);
            cardStates.put(position, state);
        }
        setTitle(f);
        f.hintText.setText(state.getLabel());
        updateButtons(f);
        final ViewPager pager = gamePager.getPager();
        if (pager != null && pager.getCurrentItem() == position) {
            playWord(f, false);
        }
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {
        super.onPageSelected(pager, position);
        final WordSlots state = cardStates.get(position);
        if (state != null && !state.isComplete()) {
            pageLoader.playSound(state.getEntry().wordId, false, false);
        }
    }

    /**
     * Plays the page's word; force plays it even with sound off (the user asked for it).
     */
    public void playWord(ListenWriteFragment f, boolean force) {
        final WordSlots state = cardStates.get(f.getPosition());
        if (state != null) {
            pageLoader.playSound(state.getEntry().wordId, force, false);
        }
    }

    public void setTitle(ListenWriteFragment f) {
        final WordSlots state = cardStates.get(f.getPosition());
        f.messageText.setText(AppUtils.htmlToSpanned(state.getEntry().prefix + state.toHtml()));
    }

    public void updateButtons(ListenWriteFragment f) {
        final WordSlots state = cardStates.get(f.getPosition());
        if (state == null) {
            return;
        }
        final List<String> options = state.getDisplayOptions();
        for (int i = 0; i < f.buttons.size(); ++i) {
            final boolean hasText = i < options.size();
            final Button button = f.buttons.get(i);
            button.setBackgroundResource(hasText ? R.drawable.text_button_bg_faded : R.drawable.text_button_bg_transparent);
            button.setText(hasText ? WordSlots.decorate(options.get(i)) : "");
            button.setEnabled(hasText);
        }
    }

    /**
     * A wrong letter marks the word wrong.
     */
    public boolean onLetterPressed(ListenWriteFragment f, Button button) {
        final WordSlots state = cardStates.get(f.getPosition());
        final boolean correct = state.typeLetter(WordSlots.letterOf(button));
        if (!correct) {
            markPage(state.getEntry().wordId, false);
        }
        return correct;
    }

    /**
     * The next missing letter, given by the help button: the word counts as wrong. Null once the
     * word is written out.
     */
    public Character takeLetter(ListenWriteFragment f) {
        final Character letter = peekLetter(f);
        if (letter != null) {
            markPage(cardStates.get(f.getPosition()).getEntry().wordId, false);
        }
        return letter;
    }

    public Character peekLetter(ListenWriteFragment f) {
        final WordSlots state = cardStates.get(f.getPosition());
        return state == null ? null : state.nextExpectedLetter();
    }

    /**
     * Once the word is written out it is marked right and played once; returns whether it is.
     */
    public boolean useHint(ListenWriteFragment f) {
        final WordSlots state = cardStates.get(f.getPosition());
        final boolean complete = state != null && state.isComplete();
        if (complete) {
            final int wordId = state.getEntry().wordId;
            markPage(wordId, true);
            if (revealedIds.add(wordId)) {
                pageLoader.playSound(wordId, false, false);
            }
        }
        return complete;
    }

    /**
     * Time in ms the written word stays before the next page: the word's hint value, else 1000.
     */
    public int getHintCost(ListenWriteFragment f) {
        final WordSlots state = cardStates.get(f.getPosition());
        if (state != null) {
            final int hintValue = pageLoader.getHintValue(state.getEntry().wordId);
            if (AppGlobal.getInstance().getDataStore().usesHintValues() && hintValue > 0) {
                return hintValue;
            }
        }
        return 1000;
    }

    /**
     * The write-word letter source, recording under the listen-and-write game type.
     */
    static final class ListenHintSource extends WriteWordGame.LetterHintSource {
        ListenHintSource(Builder builder) {
            super(builder);
        }

        @Override
        public ExpansionConstants.GameType getGameType() {
            return ExpansionConstants.GameType.GAMETYPE_LISTEN_WRITE;
        }
    }
}
