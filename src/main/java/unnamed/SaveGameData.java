/*
 * Holds the cloud save in memory, built either from local data or from the UTF-8 JSON bytes that
 * toBytes writes. The JSON object has the keys version, records, matches, favorites, defaultStats
 * and reviewStats, and each state list is keyed by word id. merge folds another save into this one
 * state by state, and apply then pushes the result into the user data manager, the stats database,
 * the stats table and the achievements. Favourites that are missing locally are read from the word
 * database in a background task and added when it finishes.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The cloud save: the learning records, the states behind the match results, the favourite words
 * and the statistics, as UTF-8 JSON. Loading merges it into the local data, so the better state of
 * each word and game type is kept on both sides.
 */
public class SaveGameData {
    /**
     * The same charset encodes in toBytes and decodes in the byte constructor, so the bytes
     * round-trip.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FORMAT_VERSION = 1;

    private final SparseArray<LearningState> records;
    /**
     * One state per word, built from match results; several results for the same word are merged
     * into a single entry.
     */
    private final SparseArray<LearningState> matchStates;
    /**
     * Only word ids are kept; the WordStat values behind them are not saved.
     */
    private final List<Integer> favorites;
    /**
     * Not final because merge replaces both counts.
     */
    private SparseIntArray defaultStats;
    private SparseIntArray reviewStats;

    /**
     * Any argument may be null, which saves nothing for it.
     */
    public SaveGameData(SparseArray<LearningState> records, List<MatchResult> matches, SparseArray<WordStat> wordStats,
                        SparseIntArray defaultStats, SparseIntArray reviewStats) {
        // Null values in the given map are skipped.
        this.records = new SparseArray<LearningState>();
        if (records != null) {
            for (int i = 0; i < records.size(); ++i) {
                if (records.valueAt(i) != null) {
                    this.records.put(records.keyAt(i), records.valueAt(i).copy());
                }
            }
        }

        this.matchStates = new SparseArray<LearningState>();
        if (matches != null) {
            for (MatchResult match : matches) {
                if (match != null) {
                    // A single match can yield several states, and mergeState folds each one into
                    // the entry for its word.
                    for (LearningState state : MatchResult.StateMapper.toLearningStates(match)) {
                        mergeState(matchStates, state);
                    }
                }
            }
        }

        this.favorites = new ArrayList<Integer>();
        if (wordStats != null) {
            for (int i = 0; i < wordStats.size(); ++i) {
                // Only the keys of wordStats are taken, as favourite ids.
                favorites.add(wordStats.keyAt(i));
            }
        }

        // A null count becomes an empty one, so toBytes and the rest of the class need no null
        // checks.
        this.defaultStats = defaultStats != null ? defaultStats : new SparseIntArray();
        this.reviewStats = reviewStats != null ? reviewStats : new SparseIntArray();
    }

    /**
     * Reads the form toBytes writes. An empty snapshot is an empty save.
     */
    public SaveGameData(byte[] data) throws IOException {
        records = new SparseArray<LearningState>();
        matchStates = new SparseArray<LearningState>();
        favorites = new ArrayList<Integer>();
        defaultStats = new SparseIntArray();
        reviewStats = new SparseIntArray();
        // Null or zero-length data gives an empty save without parsing anything.
        if (data == null || data.length == 0) {
            return;
        }

        try {
            // A missing array makes optJSONArray return null, which the readers treat as empty. A
            // malformed element throws JSONException, which becomes an IOException below.
            JSONObject json = new JSONObject(new String(data, UTF8));
            readStates(json.optJSONArray("records"), records);
            readStates(json.optJSONArray("matches"), matchStates);
            JSONArray fav = json.optJSONArray("favorites");
            for (int i = 0; fav != null && i < fav.length(); ++i) {
                favorites.add(fav.getInt(i));
            }
            readCounts(json.optJSONArray("defaultStats"), defaultStats);
            readCounts(json.optJSONArray("reviewStats"), reviewStats);
        } catch (JSONException e) {
            throw new IOException("unreadable save data", e);
        }
    }

    public byte[] toBytes() {
        try {
            JSONObject json = new JSONObject();
            json.put("version", FORMAT_VERSION);
            json.put("records", writeStates(records));
            json.put("matches", writeStates(matchStates));
            JSONArray fav = new JSONArray();
            for (Integer id : favorites) {
                fav.put(id);
            }
            json.put("favorites", fav);
            json.put("defaultStats", writeCounts(defaultStats));
            json.put("reviewStats", writeCounts(reviewStats));
            return json.toString().getBytes(UTF8);
        } catch (JSONException e) {
            // The JSONException that put can declare is rethrown unchecked, so callers of toBytes
            // need no handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the other save in: each word keeps the better state per game type (see
     * LearningState.mergeFrom), favourites are joined and the statistics counted again.
     */
    public void merge(SaveGameData other) {
        // A word this save lacks gets a copy of the other save's state; a word it has merges the
        // other state in.
        for (int i = 0; i < other.records.size(); ++i) {
            mergeState(records, other.records.valueAt(i));
        }
        for (int i = 0; i < other.matchStates.size(); ++i) {
            mergeState(matchStates, other.matchStates.valueAt(i));
        }
        // Joins the lists in order without duplicates, e.g. [1,2] joined with [2,3] gives [1,2,3].
        for (Integer id : other.favorites) {
            if (!favorites.contains(id)) {
                favorites.add(id);
            }
        }
        // Both counts are rebuilt from the merged records alone, so the other save's counts and
        // the match states play no part in them.
        defaultStats = StatisticsManager.countStates(records, false);
        reviewStats = StatisticsManager.countStates(records, true);
    }

    /**
     * Brings the save into the local data on the main thread: merged states are stored and passed
     * to the stats table and the achievements, and missing favourites are added.
     */
    public void apply() {
        UserDataManager lessons = AppGlobal.getInstance().getUserDataManager();
        if (lessons.getRecords() == null) {
            lessons.setRecords(null);
        }
        SparseArray<LearningState> local = lessons.getRecords();

        // Collects each local state that was added or changed; the contains checks keep each one
        // listed once.
        List<LearningState> changed = new ArrayList<LearningState>();
        applyStates(records, local, changed);
        // Records go in first, then match states merge into the same local map, so a word found in
        // both gets both merged.
        applyStates(matchStates, local, changed);

        if (!changed.isEmpty()) {
            // Storing, the stats table update and the achievement refresh all run only when some
            // state actually changed.
            PageLoader.saveToDatabase(changed);

            StatsTable stats = AppGlobal.getInstance().getStatsTable();
            // The stats table is only updated when it is already loaded.
            if (stats.isLoaded()) {
                for (LearningState state : changed) {
                    stats.applyUpdate(state);
                }
            }
            AchievementTracker achievements = AppGlobal.getInstance().getAchievementTracker();
            // Totals are recomputed over every local record, not just the changed ones.
            achievements.updateTotals(local);
            achievements.refreshGoals();
        }

        // Favourites need the loaded word list, which the user data manager keeps with them; the
        // missing words are read from the word database first.
        final SparseArray<WordStat> marks = lessons.getWordStats();
        // When no word stats are held, favourites are not applied at all.
        if (marks != null) {
            final Set<Integer> missing = new HashSet<Integer>();
            for (Integer id : favorites) {
                // Ids that are already marked are not read again.
                if (marks.get(id) == null) {
                    missing.add(id);
                }
            }
            if (!missing.isEmpty()) {
                // The database read runs in the background. onResult marks each word selected and
                // adds the list as an ADD batch, and any failure is logged.
                new BackgroundTask<Void, Void, List<WordEntry>>() {
                    @Override
                    public List<WordEntry> runInBackground(Void... params) {
                        WordDatabase db = WordDatabase.getInstance(null);
                        db.open();
                        try {
                            return db.getWordsByIds(missing, false, false, true);
                        } finally {
                            // The database is closed even when the read throws.
                            db.close();
                        }
                    }

                    @Override
                    public void onResult(List<WordEntry> words) {
                        for (WordEntry word : words) {
                            word.setSelected(true);
                        }
                        AppGlobal.getInstance().getUserDataManager().updateWords(WordStore.Batch.ADD, words);
                    }

                    @Override
                    public void handleException(Exception e) {
                        AnalyticsTracker.logException(e, false);
                    }
                }.execute();
            }
        }
    }

    /**
     * For the snapshot's metadata, e.g. "120 words learned".
     */
    public String getDescription() {
        // Counts records that report isAllCorrect; match states are not counted. For example,
        // three records with two of them all correct give "2 words learned".
        int learned = 0;
        for (int i = 0; i < records.size(); ++i) {
            if (records.valueAt(i).isAllCorrect()) {
                learned++;
            }
        }
        // Locale.US keeps the number's digits the same on every device locale.
        return String.format(Locale.US, "%d words learned", learned);
    }

    private static void applyStates(SparseArray<LearningState> saved, SparseArray<LearningState> local, List<LearningState> changed) {
        for (int i = 0; i < saved.size(); ++i) {
            LearningState state = saved.valueAt(i);
            LearningState current = local.get(state.getWordId());
            if (current == null) {
                current = state.copy();
                local.put(state.getWordId(), current);
                // A new copy is only listed as changed when isChanged reports it so.
                if (current.isChanged() && !changed.contains(current)) {
                    changed.add(current);
                }
            } else if (current.mergeFrom(state) && !changed.contains(current)) {
                changed.add(current);
            }
        }
    }

    private static void mergeState(SparseArray<LearningState> into, LearningState state) {
        LearningState current = into.get(state.getWordId());
        if (current == null) {
            // Stores a copy, so that later merges into this entry do not alter the caller's
            // object.
            into.put(state.getWordId(), state.copy());
        } else {
            current.mergeFrom(state);
        }
    }

    private static void readStates(JSONArray json, SparseArray<LearningState> into) throws JSONException {
        for (int i = 0; json != null && i < json.length(); ++i) {
            // Each element is a JSON array that LearningState parses. A repeated word id keeps the
            // later element.
            LearningState state = new LearningState(json.getJSONArray(i));
            into.put(state.getWordId(), state);
        }
    }

    private static JSONArray writeStates(SparseArray<LearningState> states) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < states.size(); ++i) {
            // SparseArray iterates in ascending key order, so states are written sorted by word
            // id.
            json.put(states.valueAt(i).toJson());
        }
        return json;
    }

    private static void readCounts(JSONArray json, SparseIntArray into) throws JSONException {
        for (int i = 0; json != null && i < json.length(); ++i) {
            JSONArray pair = json.getJSONArray(i);
            // Each pair is [key, count]; a repeated key keeps the later count.
            into.put(pair.getInt(0), pair.getInt(1));
        }
    }

    private static JSONArray writeCounts(SparseIntArray counts) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < counts.size(); ++i) {
            // Writes each entry as a two-element array, e.g. key 2 with count 5 becomes [2,5], the
            // form readCounts reads back.
            json.put(new JSONArray().put(counts.keyAt(i)).put(counts.valueAt(i)));
        }
        return json;
    }
}
