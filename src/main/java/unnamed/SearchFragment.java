package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.funeasylearn.base.ui.components.ISImageView;
import com.funeasylearn.base.ui.search.SearchCatRecyclerView;
import com.funeasylearn.base.ui.search.SearchWordsRecyclerView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The search screen: every word of the course under its lesson, filtered by the text typed in the
 * search field, beside the categories with their lessons. Checking a lesson scrolls the words to
 * it; scrolling the words moves the checked lesson along. A word plays its sound, keeps its
 * favourite mark and starts the vocabulary game of its lesson; a locked level offers its unlock.
 * The host activity implements SearchListener, UnlockDialog.UnlockResultHandler and
 * TutorialManager.TutorialListener.
 */
public class SearchFragment extends Fragment
        implements WordSearchAdapter.WordListener, SearchCatAdapter.SearchCatAdapterListener {
    public static final String TAG = "SearchFragment";

    public interface SearchListener {
        /**
         * The user asked for the vocabulary game of the word's lesson (wordEntry.group), which
         * belongs to category categoryId. The search screen has already closed.
         */
        void onSearchGameSelected(WordEntry wordEntry, int categoryId);
    }

    private EditText searchField;
    private ProgressBar progressBar;
    private SearchCatRecyclerView categoryList;
    private SearchWordsRecyclerView wordList;

    private SearchCatAdapter categoryAdapter;
    private WordSearchAdapter wordAdapter;
    private SparseArray<Bitmap> images;
    private Bundle pendingState;
    private LoadTask loadTask;

    /**
     * Adds the screen into the given container, on the back stack, so back closes it. A screen
     * that is already open is not added again.
     */
    public static void show(FragmentActivity activity, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            try {
                fm.beginTransaction()
                        .add(containerId, new SearchFragment(), TAG)
                        .addToBackStack(TAG)
                        .commit();
            } catch (IllegalStateException ignored) {
                // The activity has saved its state: the screen is not opened.
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        searchField = view.findViewById(R.id.search_field);
        progressBar = view.findViewById(R.id.search_progress);
        categoryList = view.findViewById(R.id.search_categories);
        wordList = view.findViewById(R.id.search_words);
        searchField.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SEARCH_SEARCH);
        wordList.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SEARCH_ITEM);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        wordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    followWords();
                }
            }
        });

        pendingState = savedInstanceState;
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new LoadTask(this);
        loadTask.execute();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (categoryAdapter != null && wordAdapter != null) {
            categoryAdapter.saveState(outState);
            wordAdapter.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        categoryList.setAdapter(null);
        wordList.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Shows the loaded course. Favourite marks come from the user data manager's word stats, as in
     * the games.
     */
    void onDataLoaded(SearchData data) {
        loadTask = null;
        progressBar.setVisibility(View.GONE);
        images = data.images;

        SparseArray<WordStat> marks = AppGlobal.getInstance().getUserDataManager().getWordStats();
        for (WordEntry word : data.words) {
            word.setSelected(marks != null && marks.get(word.wordId) != null);
        }

        categoryAdapter = new SearchCatAdapter(getContext(), this, true);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setData(data.categories, data.lessons, true);

        wordAdapter = new WordSearchAdapter(getContext(), this, data.lessons, data.words,
                AppGlobal.getInstance().getStatsTable().computeLevel());
        wordList.setAdapter(wordAdapter);
        wordAdapter.enableSelection();

        if (pendingState != null) {
            categoryAdapter.restoreState(pendingState);
            wordAdapter.restoreState(pendingState);
            pendingState = null;
        }

        applyFilter(searchField.getText().toString());
        showTutorial();
    }

    /**
     * The search field, then the words, each shown once.
     */
    private void showTutorial() {
        TutorialManager tutorial = AppGlobal.getInstance().getTutorialManager();
        tutorial.queueStep(getActivity(), TutorialManager.ScreenType.AT_SEARCH, TutorialManager.ViewTag.VT_SEARCH_SEARCH);
        tutorial.queueStep(getActivity(), TutorialManager.ScreenType.AT_SEARCH, TutorialManager.ViewTag.VT_SEARCH_ITEM);
        tutorial.start(getActivity(), TutorialManager.ScreenType.AT_SEARCH, (TutorialManager.TutorialListener) getActivity());
    }

    void onDataError(Exception e) {
        loadTask = null;
        progressBar.setVisibility(View.GONE);
        AnalyticsTracker.logException(e, false);
    }

    /**
     * The words are filtered first; the categories then keep only the lessons that still show a
     * word. An empty text shows everything again.
     */
    private void applyFilter(String text) {
        if (wordAdapter == null) {
            return;
        }
        wordAdapter.applyFilter(text);
        categoryAdapter.filter(wordAdapter.getFilteredWords());
    }

    /**
     * Checks, in the category list, the lesson of the first word on screen.
     */
    private void followWords() {
        LinearLayoutManager lm = (LinearLayoutManager) wordList.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || categoryAdapter == null) {
            return;
        }
        WordSearchAdapter.WordViewHolder holder =
                (WordSearchAdapter.WordViewHolder) wordList.findViewHolderForAdapterPosition(first);
        if (holder != null && holder.word != null) {
            int position = categoryAdapter.getPositionOf(holder.word);
            if (position >= 0) {
                categoryAdapter.selectPosition(position);
            }
        }
    }

    // SearchCatAdapter.SearchCatAdapterListener

    @Override
    public void setItemImage(ISImageView icon, int wordId) {
        icon.setImageBitmap(images != null ? images.get(wordId) : null);
    }

    @Override
    public void onISItemChecked(WordEntry item, boolean checked) {
        if (checked && item != null && wordAdapter != null) {
            int position = wordAdapter.getPositionOf(item);
            if (position >= 0) {
                ((LinearLayoutManager) wordList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    // WordSearchAdapter.WordListener

    /**
     * A locked level shows how far the user is from unlocking it, with the ways to unlock it now.
     * Level 2 opens at a tier-1 count of 1000 (or with a like), level 3 at a tier-2 count of 500
     * (or with premium), as StatsTable.computeLevel decides.
     */
    @Override
    public void onLockedDiffSelected(int difficulty) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        int collected = AppGlobal.getInstance().getStatsTable().getCount(difficulty - 1);
        UnlockDialog.UnlockType type;
        int needed;
        int image;
        if (difficulty <= 2) {
            needed = 1000;
            image = R.drawable.ic_action_bar_review;
            type = settings.shouldShowLikePrompt() ? UnlockDialog.UnlockType.UDT_INTER_LIKE : UnlockDialog.UnlockType.UDT_INTER;
        } else {
            needed = 500;
            image = R.drawable.ic_action_bar_random;
            type = settings.isPlusPromo() ? UnlockDialog.UnlockType.UDT_ADV_PLUS : UnlockDialog.UnlockType.UDT_ADV;
        }
        UnlockDialog.show(getActivity(), collected, needed, image, difficulty, type);
    }

    @Override
    public void onStartVocabularyGame(WordEntry wordEntry, int categId) {
        FragmentActivity activity = getActivity();
        getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((SearchListener) activity).onSearchGameSelected(wordEntry, categId);
    }

    /**
     * The mark is saved the way the games save it.
     */
    @Override
    public void onFavoriteStatusChanged(WordEntry wordEntry) {
        AppGlobal.getInstance().getUserDataManager().updateWord(
                wordEntry.getSelected() ? WordStore.Update.ADD : WordStore.Update.REMOVE, wordEntry);
    }

    /**
     * The sound button always plays; expanding a row plays only while sound is on.
     */
    @Override
    public void onPlayWordSound(WordEntry wordEntry, boolean isTitle) {
        if (isTitle || AppGlobal.getInstance().getDataStore().isSoundEnabled()) {
            IndexReader sounds = AppGlobal.getInstance().getStore().getIndex(IndexContent.SearchType.ST_SOUND);
            SoundPlayer.init(getContext()).play(sounds, wordEntry.wordId);
        }
    }

    /**
     * The course as the two lists need it: the categories, their lessons (group = category) in
     * the same order, every word of those lessons (group = lesson) lesson by lesson and, within a
     * lesson, by level, and the images of the categories and lessons.
     */
    static final class SearchData {
        final List<WordEntry> categories = new ArrayList<>();
        final List<WordEntry> lessons = new ArrayList<>();
        final List<WordEntry> words = new ArrayList<>();
        final SparseArray<Bitmap> images = new SparseArray<>();
    }

    static final class LoadTask extends BackgroundTask<Void, Void, SearchData> {
        private final WeakReference<SearchFragment> ownerRef;
        private final int imageSize;

        LoadTask(SearchFragment owner) {
            this.ownerRef = new WeakReference<>(owner);
            this.imageSize = owner.getResources().getDimensionPixelSize(R.dimen.search_icon_size);
        }

        /**
         * Levels run from 1 to 3, ids break ties, so the locked words of a lesson form one run per
         * level.
         */
        private static final Comparator<WordEntry> BY_LEVEL = new Comparator<WordEntry>() {
            @Override
            public int compare(WordEntry lhs, WordEntry rhs) {
                return lhs.rank != rhs.rank ? lhs.rank - rhs.rank : lhs.wordId - rhs.wordId;
            }
        };

        /**
         * Every child of the node, whatever the user's difficulty (up to level 3).
         */
        private static List<WordEntry> children(WordDatabase db, int parentId) {
            List<WordEntry> list = db.getWordsByIds(new HashSet<>(db.getMediaIdsByParent(parentId)), false, false, true);
            Collections.sort(list, BY_LEVEL);
            return list;
        }

        @Override
        public SearchData runInBackground(Void... params) throws Exception {
            SearchData data = new SearchData();
            WordDatabase db = WordDatabase.getInstance(null);
            db.open();
            try {
                // root 0 -> categories -> lessons -> words
                for (WordEntry category : children(db, 0)) {
                    data.categories.add(category);
                    for (WordEntry lesson : children(db, category.wordId)) {
                        data.lessons.add(lesson);
                        data.words.addAll(children(db, lesson.wordId));
                    }
                }
            } finally {
                db.close();
            }

            IndexReader imageSource = AppGlobal.getInstance().getStore().getIndex(IndexContent.SearchType.ST_IMAGE);
            List<WordEntry> nodes = new ArrayList<>(data.categories);
            nodes.addAll(data.lessons);
            for (WordEntry node : nodes) {
                if (imageSource.hasEntry(node.wordId)) {
                    InputStream stream = imageSource.openStream(node.wordId);
                    try {
                        data.images.put(node.wordId, BitmapDecoder.decodeSampledStream(stream, imageSize, imageSize, false, null, false));
                    } finally {
                        stream.close();
                    }
                }
            }
            return data;
        }

        @Override
        public void onResult(SearchData result) {
            SearchFragment owner = ownerRef.get();
            if (owner != null && !isCancelled() && owner.getView() != null) {
                owner.onDataLoaded(result);
            }
        }

        @Override
        public void handleException(Exception e) {
            SearchFragment owner = ownerRef.get();
            if (owner != null && owner.getView() != null) {
                owner.onDataError(e);
            }
        }
    }
}
