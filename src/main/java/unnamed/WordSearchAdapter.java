/*
 * Backs a searchable, sectioned word list in a RecyclerView, where each row can expand to show
 * actions. Loaded words become an items list in which each run of locked words with the same rank
 * collapses into one entry, and a header for each pinned category is placed before its words.
 * visibleIndices maps adapter positions to item indices, and applyFilter rebuilds it. Rows call
 * back into the adapter for selection, sound, games and locked-level taps, which are passed to a
 * weakly held listener. Expanded rows are remembered by word id in selectedIds, which survives
 * recycling and can be saved to a Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funeasylearn.base.ui.search.SearchWordsRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WordSearchAdapter extends RecyclerView.Adapter<WordSearchAdapter.WordViewHolder> {
    private final Context context;

    /**
     * Loaded words as given, each locked word included; applyFilter searches these to decide
     * whether a collapsed locked entry matches.
     */
    private List<WordEntry> words;
    /**
     * Display entries: category headers, unlocked words, and one collapsed entry per run of locked
     * words.
     */
    private List<WordEntry> items;
    /**
     * Item indices of the rows currently shown; adapter position p displays
     * items.get(visibleIndices.get(p)).
     */
    private List<Integer> visibleIndices = new ArrayList<>();
    /**
     * Maps the items index of each header to its category's wordId.
     */
    private SparseIntArray headerPositions = new SparseIntArray();
    /**
     * Headers that remain after filtering, or pinnedWords itself when no filter is set.
     */
    private List<WordEntry> filteredWords = new ArrayList<>();

    private List<WordEntry> pinnedWords;
    /**
     * Current filter text, passed to holders so that matches are highlighted; empty when nothing
     * is filtered.
     */
    private String searchQuery;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WordSearchAdapter.this.onItemClick(view);
        }
    };

    /**
     * Word ids of expanded rows. Holders change it only while selectionEnabled; collectExpanded
     * and restoreState replace its contents regardless.
     */
    private Set<Integer> selectedIds;
    private boolean selectionEnabled;
    /**
     * Set only while the adapter is attached. enableSelection, collapseExpanded and
     * collectExpanded dereference it, so they must be called while attached.
     */
    private SearchWordsRecyclerView recyclerView = null;

    private final int unlockedLevel;
    private WeakReference<WordViewHolder> expandedHolder;
    /**
     * Held weakly so the adapter does not keep the listener alive; callbacks are dropped once the
     * listener is collected.
     */
    private WeakReference<WordListener> listener;

    /**
     * pinnedWords are the category headers; loadedWords are all words, locked ones included.
     */
    public WordSearchAdapter(Context context, WordListener listener, List<WordEntry> pinnedWords, List<WordEntry> loadedWords, int unlockedLevel) {
        super();
        this.context = context;
        this.unlockedLevel = unlockedLevel;
        this.expandedHolder = new WeakReference<>(null);
        this.listener = new WeakReference<>(listener);

        // Stable ids come from getItemId, which must therefore stay unique per item.
        setHasStableIds(true);

        this.pinnedWords = pinnedWords;

        // buildItems reads pinnedWords and unlockedLevel, so both must be set before this call.
        buildItems(loadedWords);
        searchQuery = "";
        selectionEnabled = false;
        selectedIds = new HashSet<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the adapter to be attached to a SearchWordsRecyclerView.
        this.recyclerView = (SearchWordsRecyclerView) recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public WordSearchAdapter.WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return WordSearchAdapter.this.inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Counts visible rows only, so an active filter shrinks it.
        return visibleIndices.size();
    }

    @Override
    public long getItemId(int position) {
        int index = visibleIndices.get(position);
        WordEntry entry = items.get(index);

        int itemId = entry.wordId;
        // Word 42 in group 3 gets id 300042; ids stay distinct as long as word ids stay below
        // 100000.
        itemId += entry.group * 100000; // group offset keeps ids apart across groups
        return itemId;
    }

    @Override
    public void onBindViewHolder(WordSearchAdapter.WordViewHolder holder, int position) {
        WordSearchAdapter.this.bindItem(holder, position);
    }

    public void bindItem(WordViewHolder holder, int position) {
        int index = visibleIndices.get(position);
        // Binds by item index and not by position, because positions only index the visible
        // subset.
        bindHolder(context, holder, index);
    }

    public WordSearchAdapter.WordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_list_item_expandable, parent, false);
        WordSearchAdapter.WordViewHolder holder = new WordSearchAdapter.WordViewHolder(view, this);
        // Every row shares one click listener, which finds its holder again through the row's tag.
        bindClickListener(context, holder);
        return holder;
    }

    public void saveState(Bundle outState) {
        // Saves only the expanded word ids; restoreState must read the same key.
        outState.putIntegerArrayList("siEW", new ArrayList<>(selectedIds));
    }

    /**
     * A missing list gives an empty selection. Holders already bound keep their expansion until
     * they are rebound.
     */
    public void restoreState(Bundle savedInstanceState) {
        ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("siEW");
        if (list != null) {
            selectedIds = new HashSet<>(list);
        } else {
            selectedIds = new HashSet<>();
        }
    }

    /**
     * Rebinds only the visible rows whose word is already in selectedIds; other rows are left as
     * they are.
     */
    public void enableSelection() {
        selectionEnabled = true;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                WordViewHolder holder = (WordViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder != null && holder.word != null) {
                    if (selectedIds.contains(Integer.valueOf(holder.word.wordId))) {
                        notifyItemChanged(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
                    }
                }
            }
        }
    }

    /**
     * Collapses each visible expanded row without sound. When selection is enabled, setExpanded
     * also removes that word from selectedIds.
     */
    public void collapseExpanded() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                WordViewHolder holder = (WordViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder != null && holder.word != null) {
                    if (holder.isExpanded()) {
                        holder.setExpanded(false, false);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds selectedIds from the expanded rows currently laid out; words in rows outside the
     * visible children are not included.
     */
    public void collectExpanded() {
        selectedIds.clear();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                WordViewHolder holder = (WordViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder != null && holder.word != null) {
                    if (holder.isExpanded()) {
                        selectedIds.add(Integer.valueOf(holder.word.wordId));
                    }
                }
            }
        }
    }

    /**
     * Finds the header whose category id equals the entry's wordId, then that header's adapter
     * position. Returns -1 if no such header exists or the current filter hides it.
     */
    public int getPositionOf(WordEntry entry) {
        int valueIndex = headerPositions.indexOfValue(entry.wordId);
        int ind = valueIndex >= 0 ? headerPositions.keyAt(valueIndex) : -1;
        if (ind >= 0) {
            return visibleIndices.indexOf(ind);
        }
        return -1;
    }

    /**
     * A null or empty filter shows every item. Otherwise a row is kept when the lowercased query
     * appears in its word or its reading, and a header is kept only when a matching row follows
     * it.
     */
    public void applyFilter(String filter) {
        if (filter == null || filter.length() < 1) {
            // Compared by reference, so a refresh is sent only when filteredWords held a filtered
            // list.
            boolean changed = filteredWords != pinnedWords;
            filteredWords = pinnedWords;
            visibleIndices = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                visibleIndices.add(i);
            }
            searchQuery = "";
            if (changed) // refresh the views that were showing a filter
                notifyDataSetChanged();
            return;  // show all words if no filter is set
        }

        filteredWords = new ArrayList<>();

        searchQuery = filter;
        String matchQuery = AppUtils.toLowerCasePt(filter);
        String matchPron = AppUtils.toLowerCaseForLanguage(filter);

        visibleIndices = new ArrayList<>();
        // hasAdded is true while the last index added is a header with no matching row after it
        // yet; that header is removed when the next header arrives or the loop ends. For example,
        // items [H1, w1, H2, w2] where only w2 matches give [H2, w2].
        boolean hasAdded = false;
        for (int i = 0; i < items.size(); i++) {
            WordEntry wordEntry = items.get(i);
            if (!wordEntry.isLeaf) { // add category header and remove empty categories additions
                if (hasAdded) {
                    visibleIndices.remove(visibleIndices.size() - 1);
                    filteredWords.remove(filteredWords.size() - 1);
                }
                visibleIndices.add(i);
                filteredWords.add(wordEntry);
                hasAdded = true;
            } else if (wordEntry.rank > unlockedLevel) {  // locked
                // i indexes items, not words, so the words of the run are looked up by rank and group.
                for (int j = 0; j < words.size(); j++) {
                    WordEntry w2 = words.get(j);
                    // A collapsed locked entry is shown if any loaded word of its rank and group
                    // matches; the first match is enough.
                    if (w2.rank == wordEntry.rank && w2.group == wordEntry.group) {
                        String translation = AppUtils.toLowerCasePt(w2.word);
                        String pronunciation = AppUtils.toLowerCaseForLanguage(w2.reading);
                        // The translation and the reading are lowercased by different rules, so
                        // each is compared with the query lowercased the same way.
                        if (translation.contains(matchQuery) || pronunciation.contains(matchPron)) {
                            visibleIndices.add(i);
                            hasAdded = false;
                            break;
                        }
                    }
                }
            } else if (wordEntry.word != null && wordEntry.reading != null) {
                String translation = AppUtils.toLowerCasePt(wordEntry.word);
                String pronunciation = AppUtils.toLowerCaseForLanguage(wordEntry.reading);
                if (translation.contains(matchQuery) || pronunciation.contains(matchPron)) {
                    visibleIndices.add(i);
                    hasAdded = false;
                }
            }
        }
        // Drops a trailing header that had no matches after it.
        if (hasAdded) {
            visibleIndices.remove(visibleIndices.size() - 1);
            filteredWords.remove(filteredWords.size() - 1);
        }

        // Always refreshes the whole list, since any set of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }

    public List<WordEntry> getFilteredWords() {
        return filteredWords;
    }

    Context getContext() {
        return context;
    }

    /**
     * Ranks at or below unlockedLevel are unlocked.
     */
    boolean isUnlocked(WordEntry wordEntry) {
        return wordEntry.rank <= unlockedLevel;
    }

    boolean isPortuguese() {
        return AppGlobal.getInstance().getDataStore().getLanguageCode().equals("pt");
    }

    void startGame(WordEntry wordEntry) {
        if (listener != null && listener.get() != null) {
            // The word's group selects the pinned category, and that category's group is what the
            // listener receives as categId.
            WordEntry entry = WordEntry.WordListUtils.findById(pinnedWords, wordEntry.group);
            listener.get().onStartVocabularyGame(wordEntry, entry.group);
        }
    }

    void notifyFavoriteChanged(WordEntry wordEntry){
        if (listener != null && listener.get() != null) {
            listener.get().onFavoriteStatusChanged(wordEntry);
        }
    }

    void playWordSound (WordEntry wordEntry, boolean isTitle) {
        if (listener != null && listener.get() != null) {
            listener.get().onPlayWordSound(wordEntry, isTitle);
        }
    }

    void notifyLockedDifficultySelected(int difficulty) {
        if (listener != null && listener.get() != null) {
            listener.get().onLockedDiffSelected(difficulty);
        }
    }

    /**
     * Before enableSelection is called, expanding or collapsing a row leaves selectedIds
     * unchanged.
     */
    void updateSelection(WordEntry wordEntry, boolean expanded) {
        if (selectionEnabled) {
            if (expanded) {
                selectedIds.add(wordEntry.wordId);
            } else {
                selectedIds.remove(wordEntry.wordId);
            }
        }
    }

    /**
     * Loaded words must be grouped by category in the same order as pinnedWords, because headers
     * are inserted by walking items in that order.
     */
    private void buildItems(final List<WordEntry> loadedWords) {
        words = loadedWords;
        items = new ArrayList<>(loadedWords.size());
        for (int i = 0; i < loadedWords.size(); ) {
            WordEntry currentWord = loadedWords.get(i);

            if (currentWord.rank <= unlockedLevel) {
                items.add(currentWord);
                i++;
            } else {
                // locked words of the same difficulty collapse into one entry
                int group = currentWord.group;
                int difficulty = currentWord.rank;
                int size = 0;
                // A run ends at the first word with a different rank. Its group comes from the
                // run's first word, and the run length is passed as the first constructor
                // argument.
                for (; i < loadedWords.size() && loadedWords.get(i).rank == difficulty; i++) {
                    size++;
                }
                WordEntry cat = new WordEntry(size, group, null, null, difficulty, false, true);
                items.add(cat);
            }
        }
        int added = 0;
        headerPositions.clear();
        for (int i = 0; i < pinnedWords.size(); i++) {
            WordEntry currentCategory = pinnedWords.get(i);
            // Each header is inserted at the cursor, which then skips the words whose group equals
            // the category's wordId. For example, pinned ids 5 and 7 with items [g5, g5, g7] give
            // [H5, g5, g5, H7, g7] and headerPositions {0: 5, 3: 7}.
            items.add(added, currentCategory);
            headerPositions.append(added, currentCategory.wordId);
            added++;
            while (added < items.size() && items.get(added).group == currentCategory.wordId) {
                added++;
            }
        }

        // Every item starts visible.
        visibleIndices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            visibleIndices.add(i);
        }
    }

    private void onItemClick(View view) {
        WordViewHolder holder = WordViewHolder.fromView(view);
        if (holder != null) {
            // A tap toggles expansion and plays the word's sound when the row expands.
            boolean expanded = !holder.isExpanded();
            holder.setExpanded(expanded, true);
            this.expandedHolder = new WeakReference<>(holder);
        }
    }

    private void bindClickListener(Context ctx, WordViewHolder holder) {
        holder.rowView.setOnClickListener(itemClickListener);
    }

    /**
     * Expansion is restored from selectedIds before bind, because bind derives the view state from
     * the expanded flag. A recycled holder's previous word and state are dropped first, so the
     * restore neither changes that word's selection nor acts on its locked or category state.
     */
    private void bindHolder(Context ctx, WordViewHolder holder, int index) {
        WordEntry word = items.get(index);
        holder.word = null;
        holder.viewState = WordViewHolder.ViewState.VS_NORMAL;
        holder.setExpanded(selectedIds.contains(Integer.valueOf(word.wordId)), false);
        holder.bind(word, searchQuery);
    }

    /**
     * Row callbacks; categId receives the pinned category's group.
     */
    public interface WordListener {
        void onLockedDiffSelected(int difficulty);

        void onStartVocabularyGame(WordEntry wordEntry, int categId);

        void onFavoriteStatusChanged(WordEntry wordEntry);

        void onPlayWordSound(WordEntry wordEntry, boolean isTitle);
    }

    /**
     * Holds one row's views and state. viewState is recomputed on each bind, while expanded
     * persists across rebinds and is set by the adapter just before bind.
     */
    public static final class WordViewHolder extends RecyclerView.ViewHolder {
        public WordEntry word;

        /**
         * The locked and category states block expansion and favorite toggling.
         */
        ViewState viewState;
        boolean expanded;

        final View expandArea;
        final View rowView;
        final ImageView levelIcon;
        final TextView detailView;
        final TextView wordView;
        final TextView translationView;
        final ImageView lockIcon;
        final ImageButton soundButton;
        final ImageButton favoriteButton;
        final ImageButton playButton;
        final View detailsLayout;
        final boolean portuguese;

        final View itemView;

        final WordSearchAdapter adapter;

        enum ViewState {
            VS_NORMAL,
            VS_LOCKED,
            VS_EXPANDED,
            VS_CATEGORY
        }

        /**
         * portuguese is fixed when the holder is created, so a language change needs new holders.
         */
        public WordViewHolder(View view, WordSearchAdapter adapter) {
            super(view);
            this.portuguese = adapter.isPortuguese();
            this.word = null;
            this.viewState = ViewState.VS_NORMAL;
            this.adapter = adapter;
            this.itemView = view;

            this.wordView = view.findViewById(R.id.word);
            this.translationView = view.findViewById(R.id.word_pron);
            this.expandArea = view.findViewById(R.id.expand_area);

            this.rowView = view.findViewById(R.id.list_row_view);

            final View itemLayout = view.findViewById(R.id.item_layout);
            this.rowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Forwards each touch to the inner layout as well, so both views receive the
                    // same events; the row's own handling decides the return value.
                    itemLayout.onTouchEvent(motionEvent);
                    return view.onTouchEvent(motionEvent);
                }
            });

            this.detailView = view.findViewById(R.id.details);
            this.playButton = view.findViewById(R.id.list_row_play_button);
            this.favoriteButton = view.findViewById(R.id.list_row_favorite_button);
            this.soundButton = view.findViewById(R.id.list_row_sound_button);
            this.detailsLayout = view.findViewById(R.id.list_row_expandable_content);
            this.levelIcon = view.findViewById(R.id.category_icon);
            this.lockIcon = view.findViewById(R.id.lock_icon);

            // Starts collapsed; word is still null here, so no selection or sound callback fires.
            setExpanded(false, false);
            // The weak tag lets fromView find this holder from the row view without the view
            // keeping the holder alive.
            this.rowView.setTag(new WeakReference<>(this));
            setupClickListeners();
        }

        public void setExpanded(boolean expanded, boolean playAudio) {
            if (word != null && !word.isLeaf) {
                // category entries do not expand
                return;
            }
            // A locked entry never expands; the attempt is reported with its rank instead.
            if (viewState == ViewState.VS_LOCKED && expanded) {
                adapter.notifyLockedDifficultySelected(word.rank);
                return;
            }
            boolean stateChanged = expanded != this.expanded;
            this.viewState = expanded ? ViewState.VS_EXPANDED : ViewState.VS_NORMAL;
            this.expanded = expanded;
            // The details text is hidden on every call; only the expandable content follows the
            // flag.
            this.detailView.setVisibility(View.GONE);
            this.detailsLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (word != null) {
                this.adapter.updateSelection(word, expanded);
                if (this.expanded) {
                    // Sound plays only for user taps, never for restores during binding.
                    if (playAudio) {
                        this.adapter.playWordSound(word, false);
                    }
                }
            }
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void bind(WordEntry wordEntry, String filter) {
            this.word = wordEntry;
            // Starts from the expansion flag, which the category and locked branches below
            // override.
            this.viewState = expanded ? ViewState.VS_EXPANDED : ViewState.VS_NORMAL;
            if (word != null) {
                if (!wordEntry.isLeaf) { // is category
                    translationView.setVisibility(View.GONE);
                    wordView.setBackgroundResource(2131624069);
                    wordView.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams lyt = (RelativeLayout.LayoutParams) wordView.getLayoutParams();
                    lyt.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                    lockIcon.setVisibility(View.GONE);
                    levelIcon.setVisibility(View.GONE);
                    viewState = ViewState.VS_CATEGORY;
                } else {

                    RelativeLayout.LayoutParams lyt = (RelativeLayout.LayoutParams) wordView.getLayoutParams();
                    lyt.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    levelIcon.setVisibility(View.VISIBLE);
                    lockIcon.setVisibility(View.VISIBLE);
                    translationView.setVisibility(View.VISIBLE);
                    wordView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    // While the details are shown the row keeps its expanded look; setExpanded is
                    // reapplied only when they are hidden.
                    if (detailsLayout.getVisibility() == View.GONE) {
                        setExpanded(expanded, false);
                        levelIcon.setImageResource(word.getSelected() ? R.drawable.difficulty_selected_decorator : R.drawable.difficulty_decorator);
                        wordView.setBackgroundResource(2131624070);
                    }
                }

                // Locked entries show the level label and an unlocked-at text formatted with the
                // entry's wordId, both in the disabled color with no highlight.
                if (!adapter.isUnlocked(wordEntry)) {
                    viewState = ViewState.VS_LOCKED;
                    String unlockedBefore = String.format(AppUtils.getCurrentLocale(), adapter.getContext().getString(R.string.unlocked_at_format_index), Integer.toString(wordEntry.wordId));
                    highlightMatches(wordView, labelFor(wordEntry.rank), "", true, false);
                    highlightMatches(translationView, unlockedBefore, "", false, false);
                    levelIcon.setImageResource(R.drawable.lock_square);
                } else {
                    String filterView;
                    // Headers are never highlighted, whatever the filter.
                    if (viewState == ViewState.VS_CATEGORY) {
                        filterView = "";
                    } else {
                        filterView = filter;
                    }
                    highlightMatches(wordView, wordEntry.reading, filterView, true, true);
                    if (portuguese && wordEntry.isLeaf) {
                        translationView.setVisibility(View.INVISIBLE);  // only the pronunciation is shown
                    } else {
                        highlightMatches(translationView, wordEntry.word, filterView, false, true);
                        translationView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                adapter.getContext().getResources().getDimension(R.dimen.word_translation_text_size));
                    }
                }
                // The icon comes from the rank; ranks other than 1 to 3 give resource 0.
                lockIcon.setImageResource(iconFor(this.word.rank));
                detailView.setVisibility(View.GONE);

                refreshIcons();
            }
        }

        /**
         * Maps ranks 1, 2 and 3 to level names.
         */
        private String labelFor(int difficulty) {
            int unlockLabelIndex = 0;
            switch (difficulty) {
                case 1:
                    unlockLabelIndex = R.string.beginning_level;
                    break;
                case 2:
                    unlockLabelIndex = R.string.normal_level;
                    break;
                case 3:
                    unlockLabelIndex = R.string.intermediate_level;
                    break;
            }

            return adapter.getContext().getString(unlockLabelIndex);
        }

        private void setupClickListeners() {
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordViewHolder.this.word != null) {
                        adapter.startGame(WordViewHolder.this.word);
                    }
                }
            });

            // The favorite button and the expand area share one listener.
            View.OnClickListener favoriteListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection();
                }
            };
            this.favoriteButton.setOnClickListener(favoriteListener);
            this.expandArea.setOnClickListener(favoriteListener);

            this.soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordViewHolder.this.word != null) {
                        adapter.playWordSound(WordViewHolder.this.word, true);
                    }
                }
            });
        }

        /**
         * Toggles the word's own selected flag, a favorite marker separate from the expansion set
         * selectedIds. Locked entries report their rank instead, and categories do nothing.
         */
        private void toggleSelection() {
            if (this.word != null) {
                if (viewState == ViewState.VS_LOCKED) {
                    adapter.notifyLockedDifficultySelected(word.rank);
                } else if (viewState != ViewState.VS_CATEGORY){
                    boolean selected = !this.word.getSelected();
                    this.word.setSelected(selected);
                    adapter.notifyFavoriteChanged(word);
                    refreshIcons();
                }
            }
        }

        /**
         * Icons follow the selected flag only for normal and expanded rows.
         */
        private void refreshIcons() {
            if (viewState != ViewState.VS_LOCKED && viewState != ViewState.VS_CATEGORY) {
                boolean selected = this.word.getSelected();

                levelIcon.setImageResource(selected ? R.drawable.difficulty_selected_decorator : R.drawable.difficulty_decorator);
                this.favoriteButton.setImageResource(selected ? R.drawable.expand_open_selected_holo : R.drawable.expand_off_holo);
            }
        }

        /**
         * Sets the text with every non-overlapping occurrence of the filter colored. Matching
         * ignores accents only when stripping them keeps the length, since offsets found in the
         * stripped text then line up with str; otherwise str itself is searched. For example,
         * "banana" with filter "ana" highlights only index 1, because the next search starts at 4.
         */
        private void highlightMatches(TextView view, String str, String filter, boolean isPronunciation, boolean validColor) {
            if (str != null) {
                // remove any accents and normalize the string
                String text = AppUtils.stripAccents(str);
                String needle = AppUtils.stripAccents(filter);
                List<Integer> matches = new ArrayList<>();

                int length = 0;
                String searchIn = null;
                String searchFor = null;
                if (text.length() == str.length()) {
                    searchIn = isPronunciation ? AppUtils.toLowerCaseForLanguage(text) : AppUtils.toLowerCasePt(text) ;
                    searchFor = isPronunciation ? AppUtils.toLowerCaseForLanguage(needle) : AppUtils.toLowerCasePt(needle);
                    length = searchFor.length();
                } else {
                    searchIn = isPronunciation ? AppUtils.toLowerCaseForLanguage(str) : AppUtils.toLowerCasePt(str) ;
                    searchFor = isPronunciation ? AppUtils.toLowerCaseForLanguage(filter) : AppUtils.toLowerCasePt(filter);
                    length = searchFor.length();
                }

                // An empty filter highlights nothing, but the color and text are still set.
                if (filter != null && !filter.isEmpty()) {
                    int start = 0;
                    int pos;

                    do {
                        pos = searchIn.indexOf(searchFor, start);
                        if (pos >= 0) {
                            start = pos + length;
                            matches.add(pos);
                        }
                    } while (pos >= 0);
                }

                // Valid text uses the pronunciation or title color; otherwise the disabled color
                // is used.
                int localTextColor = validColor ?
                        isPronunciation ? R.color.selection_pronunciation : R.color.selection_title :
                        R.color.selection_disabled;

                view.setTextColor(AppUtils.getColorCompat(adapter.getContext(), localTextColor));

                Spannable spannable = new SpannableString(str);
                int colorHighlight = AppUtils.getColorCompat(adapter.getContext(), R.color.search_highlight);
                for (int i = 0; i < matches.size(); i++) {
                    spannable.setSpan(new ForegroundColorSpan(colorHighlight), matches.get(i), matches.get(i) + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                view.setText(spannable);
            }
        }

        private int iconFor(int difficulty) {
            int resId = 0;
            if (difficulty == 1)
                resId = R.drawable.beginner_square;
            else if (difficulty == 2)
                resId = R.drawable.normal_square;
            else if (difficulty == 3)
                resId = R.drawable.intermediate_square;

            return resId;
        }

        /**
         * Returns the holder that the constructor stored in the row's tag, or null if the tag is
         * missing or the holder has been collected.
         */
        public static WordViewHolder fromView(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof WeakReference) {
                WeakReference<WordViewHolder> reference = (WeakReference<WordViewHolder>)tag;
                if (reference != null) {
                    return reference.get();
                }
            }

            return null;
        }
    }
}
