package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import unnamed.LearningState.WslState;

/**
 * The words of one game: loads a lesson's words with their learning states, keeps their order
 * (set by the subclass in prepare), records the answers and delivers the words' images and
 * sounds.
 */
public abstract class PageLoader implements WordEntry.QueryListener {

    /** How many images are kept decoded: a few around the current word, or the whole lesson. */
    public enum CacheMode { CACHE_FEW, CACHE_ALL }

    /** Receives the images requested through loadImage. */
    public interface PageListener {
        void onBitmapLoaded(int wordId, Bitmap bitmap);
    }

    /** Images kept by CACHE_FEW. */
    private static final int FEW_IMAGES = 5;

    /** The lesson's words, filtered by difficulty and selected ids; null until loaded. */
    protected List<WordEntry> entries;
    /** Word to put first, -1 for none. */
    protected final int initialId;
    /** True once the words are loaded and prepare has run. */
    protected boolean ready;
    final UserSettings settings;

    private final Context context;
    private final IndexBuilder indexBuilder;
    private final int lessonId;
    private final boolean shuffle;
    private final CacheMode cacheMode;
    private final int imageWidth;
    private final int imageHeight;
    private final boolean loadMarks;
    private final boolean cache;
    private final boolean decode;
    private final boolean cycle;
    private final boolean sync;

    private int difficulty = -1;
    private List<Integer> selectedIds;
    private boolean timerEnabled = true;
    private GamePager.LoadingListener loadingListener;
    private SparseArray<LearningState> states;
    private final Set<Integer> changedIds = new HashSet<Integer>();
    private SparseIntArray levelCounts;
    private final SparseIntArray wordTimes = new SparseIntArray();
    private ImageProvider images;

    protected PageLoader(Builder builder) {
        this.context = builder.context;
        this.indexBuilder = builder.indexBuilder;
        this.lessonId = builder.lessonId;
        this.shuffle = builder.shuffle;
        this.cacheMode = builder.cacheMode;
        this.imageWidth = builder.width;
        this.imageHeight = builder.height;
        this.loadMarks = builder.marks;
        this.cache = builder.cache;
        this.decode = builder.decode;
        this.cycle = builder.cycle;
        this.sync = builder.sync;
        this.initialId = builder.initialId;
        this.settings = AppGlobal.getInstance().getDataStore();
        this.entries = null;
        this.ready = false;
    }

    public abstract ExpansionConstants.GameType getGameType();

    /** Called once the words are loaded and on each reset: sets the order of the words. */
    protected abstract void prepare();

    protected abstract void setWeights(List<Integer> weights);

    protected abstract List<Integer> getWeights();

    public Context getContext() {
        return context;
    }

    /**
     * Starts loading the lesson's words in the background; special lists (ids from 16900) come
     * from the user data manager.
     */
    void load(GamePager.LoadingListener listener) {
        loadingListener = listener;
        ready = false;
        listener.onLoadingDataProgress(0, 100);
        if (WordEntry.WordListUtils.isWordId(lessonId)) {
            AppGlobal.getInstance().getUserDataManager().loadByParentId(lessonId, getGameType(), this);
        } else {
            WordEntry.WordListUtils.queryWordsWithParent(this, lessonId, shuffle, initialId);
        }
    }

    @Override
    public void onLoadingWordsProgress(int percentage) {
        if (loadingListener != null) {
            loadingListener.onLoadingDataProgress(percentage, 100);
        }
    }

    @Override
    public void onLoadingWordsFinished(List<WordEntry> words, SparseIntArray countMap) {
        int level = getDifficulty();
        List<WordEntry> list = new ArrayList<WordEntry>();
        for (WordEntry entry : words != null ? words : new ArrayList<WordEntry>()) {
            if (entry.rank > level && entry.wordId != initialId) {
                continue;
            }
            if (selectedIds != null && !selectedIds.contains(entry.wordId)) {
                continue;
            }
            list.add(entry);
        }
        entries = list;
        levelCounts = countMap;

        // The user data manager's records are shared, so later games see the states changed here.
        SparseArray<LearningState> records = AppGlobal.getInstance().getUserDataManager().getRecords();
        SparseArray<WordStat> marks = loadMarks ? AppGlobal.getInstance().getUserDataManager().getWordStats() : null;
        states = new SparseArray<LearningState>(entries.size());
        List<Integer> imageIds = new ArrayList<Integer>(entries.size());
        for (WordEntry entry : entries) {
            LearningState state = records != null ? records.get(entry.wordId) : null;
            if (state == null) {
                state = new LearningState(entry.wordId, entry.group);
                if (records != null) {
                    records.put(entry.wordId, state);
                }
            }
            states.put(entry.wordId, state);
            if (marks != null) {
                entry.setSelected(marks.get(entry.wordId) != null);
            }
            imageIds.add(entry.wordId);
        }

        if (indexBuilder != null) {
            int size = !cache ? 1 : (cacheMode == CacheMode.CACHE_ALL ? Math.max(1, entries.size()) : FEW_IMAGES);
            images = new ImageProvider(indexBuilder.getIndex(IndexContent.SearchType.ST_IMAGE), size,
                    imageWidth, imageHeight, true, decode);
            images.createIndexList(imageIds);
        }

        prepare();
        ready = true;
        if (loadingListener != null) {
            loadingListener.onLoadingDataProgress(100, 100);
            loadingListener.onLoadingDataFinished();
        }
    }

    @Override
    public void onException(Exception e) {
        if (loadingListener != null) {
            loadingListener.onLoadingDataException(e);
        }
    }

    /**
     * A new order: the weights are dropped, so prepare computes them again from the current
     * learning states.
     */
    public void reset() {
        setWeights(null);
        if (ready) {
            prepare();
        }
    }

    /**
     * seeded gives the same sequence for the same lesson each time.
     */
    protected Random createRandom(boolean seeded) {
        return seeded ? new Random(lessonId) : new Random();
    }

    public WslState getWslState(int wordId) {
        LearningState state = states == null ? null : states.get(wordId);
        return state == null ? WslState.WSL_NONE : state.getState(getGameType());
    }

    /**
     * Records an answer for this game type. With sync the state is saved at once, otherwise when
     * the game finishes.
     */
    public void markPage(int wordId, boolean correct) {
        LearningState state = states == null ? null : states.get(wordId);
        if (state == null) {
            return;
        }
        state.setState(getGameType(), correct ? WslState.WSL_CORRECT : WslState.WSL_WRONG);
        changedIds.add(wordId);
        if (sync) {
            saveStates();
        }
    }

    /**
     * Saves the states changed since the last save and reports them to the stats table and the
     * achievements.
     */
    void saveStates() {
        if (changedIds.isEmpty()) {
            return;
        }
        List<LearningState> list = new ArrayList<LearningState>(changedIds.size());
        for (Integer wordId : changedIds) {
            list.add(states.get(wordId));
        }
        changedIds.clear();

        saveToDatabase(list);

        StatsTable stats = AppGlobal.getInstance().getStatsTable();
        AchievementTracker achievements = AppGlobal.getInstance().getAchievementTracker();
        for (LearningState state : list) {
            if (stats.isLoaded()) {
                stats.applyUpdate(state);
            }
            achievements.recordGameProgress(state.getWordId(), getGameType(), getDifficulty());
        }
        achievements.refreshGoals();
    }

    /**
     * Merges the states into the stats database in the background; a failure is only logged.
     */
    static void saveToDatabase(List<LearningState> list) {
        LearningState.LearningStateDbTasks.saveStates(new LearningState.SaveListener() {
            @Override
            public void onSaved(Boolean result) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onException(Exception e) {
                AnalyticsTracker.logException(e, false);
            }
        }, list, true);
    }

    public int indexOfWord(int wordId) {
        return entries == null ? -1 : entries.indexOf(WordEntry.WordListUtils.findById(entries, wordId));
    }

    /**
     * Saves the word's mark (the favourite star).
     */
    public void saveEntry(WordEntry entry) {
        AppGlobal.getInstance().getUserDataManager().updateWord(
                entry.getSelected() ? WordStore.Update.ADD : WordStore.Update.REMOVE, entry);
    }

    /**
     * Number of the lesson's words at a level (1 to 3), 0 if unknown.
     */
    public int getLevelCount(int level) {
        return levelCounts == null ? 0 : levelCounts.get(level);
    }

    /**
     * Delivers the word's image to the listener, and loads the next words of the order into the
     * cache (past the end only with cycle).
     */
    public void loadImage(int wordId, List<Integer> order, final PageListener listener) {
        int index = indexOfWord(wordId);
        if (images == null || index < 0) {
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(index);
        int pos = order == null ? -1 : order.indexOf(index);
        if (pos >= 0 && cache) {
            int max = cacheMode == CacheMode.CACHE_ALL ? entries.size() : FEW_IMAGES;
            for (int k = 1; k < order.size() && ids.size() < max; k++) {
                int p = pos + k;
                if (p >= order.size()) {
                    if (!cycle) {
                        break;
                    }
                    p -= order.size();
                }
                ids.add(order.get(p));
            }
        }
        images.cacheImages(new ImageProvider.ImageListener() {
            @Override
            public void onImageStarted(int progress) {
            }

            @Override
            public void onImageLoaded(int imageId, Bitmap bitmap) {
                if (entries != null && imageId < entries.size()) {
                    listener.onBitmapLoaded(entries.get(imageId).wordId, bitmap);
                }
            }

            @Override
            public void onImagesCached(List<Integer> imageIds) {
            }

            @Override
            public void onException(Exception ex) {
                AnalyticsTracker.logException(ex, false);
            }
        }, ids);
    }

    /**
     * Plays the word's sound. Unless forced (the user asked for it) the sound plays only when
     * sound is on in the settings. slow plays at half speed.
     */
    public void playSound(int wordId, boolean force, boolean slow) {
        if (indexBuilder == null || (!force && !settings.isSoundEnabled())) {
            return;
        }
        SoundPlayer player = SoundPlayer.init(context);
        IndexReader sounds = indexBuilder.getIndex(IndexContent.SearchType.ST_SOUND);
        if (slow) {
            player.playAtSpeed(sounds, wordId, 0.5f);
        } else {
            player.play(sounds, wordId);
        }
    }

    /**
     * Length of the word's sound in ms (with a margin, at most 6 s), 0 if unknown or while the
     * timer is off.
     */
    public int getWordTime(int wordId) {
        if (!timerEnabled || indexBuilder == null) {
            return 0;
        }
        int time = wordTimes.get(wordId, -2);
        if (time == -2) {
            time = SoundPlayer.init(context).getDuration(indexBuilder.getIndex(IndexContent.SearchType.ST_SOUND), wordId);
            wordTimes.put(wordId, time);
        }
        return Math.max(0, time);
    }

    /**
     * Time in ms that a word revealed by a hint stays shown: the length of its sound.
     */
    public int getHintValue(int wordId) {
        return getWordTime(wordId);
    }

    public void setTimerEnabled(boolean enabled) {
        this.timerEnabled = enabled;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Only these words are played; null plays all. Applies to the next load.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * 1 to 3; -1 keeps the user's difficulty.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficulty() {
        return difficulty > 0 ? difficulty : settings.getDifficulty();
    }

    /**
     * Options of a PageLoader; start with ContextBuilder.
     */
    public static class Builder {
        Context context;
        IndexBuilder indexBuilder;
        int lessonId = -1;
        boolean shuffle;
        CacheMode cacheMode = CacheMode.CACHE_FEW;
        int width;
        int height;
        boolean marks;
        boolean cache;
        boolean decode;
        boolean cycle;
        boolean sync;
        int initialId = -1;

        /** Images and sounds come from this index; without it the game has none. */
        public Builder withIndex(IndexBuilder indexBuilder) {
            this.indexBuilder = indexBuilder;
            return this;
        }

        /** The lesson whose words are loaded; shuffle is passed to the word query. */
        public Builder withLesson(int lessonId, boolean shuffle) {
            this.lessonId = lessonId;
            this.shuffle = shuffle;
            return this;
        }

        /** The words carry the user's saved marks (favourites). */
        public Builder withMarks() {
            this.marks = true;
            return this;
        }

        /** How many images are kept, and the size they are decoded for. */
        public Builder withCacheMode(CacheMode mode, int width, int height) {
            this.cacheMode = mode;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Images of the next words are loaded ahead and kept; otherwise only the one asked. */
        public Builder withCache() {
            this.cache = true;
            return this;
        }

        /** Images are decoded at high quality. */
        public Builder withDecode() {
            this.decode = true;
            return this;
        }

        /** Loading ahead wraps from the last word to the first. */
        public Builder withCycle(boolean cycle) {
            this.cycle = cycle;
            return this;
        }

        /** Each answer is saved at once, not only when the game finishes. */
        public Builder withSync() {
            this.sync = true;
            return this;
        }

        /** The word to show first, -1 for none. */
        public Builder withInitialId(int initialId) {
            this.initialId = initialId;
            return this;
        }

        public Builder build() {
            if (context == null) {
                throw new IllegalStateException("no context");
            }
            return this;
        }

        public static final class ContextBuilder extends Builder {
            public ContextBuilder(Context context) {
                this.context = context;
            }
        }
    }
}
