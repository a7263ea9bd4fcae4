/*
 * Represents one word or tree node loaded from WordDatabase; equals and hashCode use nothing but
 * wordId. IdValueMap pairs entries with values by position. It can also hold a second value per
 * entry under an offset sibling id. WordListUtils starts QueryTask runs. Each run opens
 * WordDatabase, runs one of three queries chosen by QueryType, and closes the database. It then
 * hands the word list and an optional per-level count map to a QueryListener. Static helpers find,
 * filter and collect ids.
 */
package unnamed;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WordEntry {
    public final int wordId;
    public int group;
    public String word;
    public String reading;
    public final int rank;
    public String note;
    public boolean marked;

    public String prefix;
    public final boolean hasNoGrandchildren;
    public final boolean isLeaf;

    public boolean selected;

    /**
     * Leaves note and selected at their defaults of null and false, whereas reset sets note to an
     * empty string.
     */
    public WordEntry() {
        reading = null; word = null;
        rank = 0; wordId = 0; group = 0; isLeaf = false;
        hasNoGrandchildren = false;
        prefix = "";
        marked = false;
    }

    public WordEntry(int wordId, int group, String word, String reading, int rank, boolean hasNoGrandchildren, boolean isLeaf) {
        this.wordId = wordId; this.group = group; this.word = word; this.reading = reading;
        this.rank = rank; this.hasNoGrandchildren = hasNoGrandchildren; this.isLeaf = isLeaf;
        prefix = ""; marked = false;
    }

    /**
     * Clears only the non-final fields. wordId, rank, hasNoGrandchildren and isLeaf keep their values.
     */
    public void reset() {
        reading = ""; word = ""; prefix = "";
        group = 0; note = ""; marked = false; selected = false;
    }

    public void stripPrefix() {
        // PREFIXES is scanned in order, and only the first match is stripped and recorded; with no
        // match, word and prefix are unchanged. word must not be null here.
        for (int i = 0; i < ExpansionConstants.PREFIXES.length; ++i) {
            String pre = ExpansionConstants.PREFIXES[i];
            if (word.startsWith(pre)) {
                word = word.substring(pre.length(), word.length());
                prefix = pre;
                break;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only wordId decides equality, so entries reloaded with different text or group still
        // compare equal; hashCode returns that same id to keep the equals/hashCode contract.
        return (obj != null && obj.getClass().equals(getClass()))
                && ((WordEntry) obj).wordId == wordId;
    }

    @Override
    public int hashCode() { return wordId; }

    @Override
    public String toString() {
        return "{" + wordId + ", " + group + ", " + word + ", " + reading + ", " + rank + ", " + marked + "}";
    }

    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean getSelected() { return selected; }

    public static final class IdValueMap<Value> {
        final SparseArray<Value> map;

        /**
         * With addSiblings false, values[i] goes under entries[i].wordId. With it true, values
         * needs two items per entry: values[2i] under the id and values[2i+1] under id + 17576.
         * For example, entry index 1 with id 20000 stores values[2] under 20000 and values[3]
         * under 37576.
         */
        public IdValueMap(List<WordEntry> entries, List<Value> values, boolean addSiblings) {
            map = new SparseArray<>(entries.size());
            for (int i = 0; i < entries.size(); ++i) {
                int vi = addSiblings ? i * 2 : i;
                // SparseArray.append is fastest when keys arrive in increasing order, but it still
                // places out-of-order keys correctly.
                map.append(entries.get(i).wordId, values.get(vi));
                if (addSiblings) {
                    // sibling ids are offset by 17576
                    map.append(entries.get(i).wordId + 17576,
                            values.get(vi + 1));
                }
            }
        }

        public Value get(int wordId) {
            Value value = null;
            try {
                // A missing id gives null, and any exception from the lookup is swallowed and also
                // gives null.
                value = map.get(wordId);
            } catch (Exception e) {
                // do nothing
            }
            return value;
        }

        public int keyOf(Value value) {
            // indexOfValue compares with ==, so a value that is equal to a stored one but not the
            // same object is found by the equals loop below; -1 means no match.
            int i = map.indexOfValue(value);
            if (i < 0) {
                for (i = 0; i < map.size(); ++i) {
                    if (map.valueAt(i).equals(value)) {
                        return map.keyAt(i);
                    }
                }
                return -1;
            } else {
                return map.keyAt(i);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{ ");
            for (int i = 0; i < map.size(); ++i) {
                sb.append("[").append(Integer.toString(map.keyAt(i)))
                        .append(",").append(map.valueAt(i).toString()).append("] ");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    public static class WordListUtils {
        /**
         * targetId is a word id that must end up in the result. If getWords does not return it,
         * it is fetched by id and appended at the end.
         */
        public static void queryWordsWithParent(QueryListener loader, int parentId,
                                                boolean showHidden, int targetId) {
            QueryTask task = new QueryTask(loader, QueryTask.QueryType.QUERY_WORDS_WITH_PARENT);
            // showHidden is sent as 1 or 0 because the task takes only Integer arguments.
            task.execute(parentId, showHidden ? 1 : 0, targetId);
        }

        public static void queryNodesFromRoot(QueryListener loader, int mediaId) {
            QueryTask task = new QueryTask(loader, QueryTask.QueryType.QUERY_NODES_FROM_ROOT);
            task.execute(mediaId, 0, -1);
        }

        public static void queryWordsInCategory(QueryListener loader, int categoryId) {
            QueryTask task = new QueryTask(loader, QueryTask.QueryType.QUERY_WORDS_IN_CATEGORY);
            task.execute(categoryId, 0, -1);
        }

        static class QueryTask extends BackgroundTask<Integer, Integer, Pair<List<WordEntry>, SparseIntArray>> {
            private final QueryListener listener;

            public enum QueryType {
                QUERY_WORDS_WITH_PARENT, QUERY_NODES_FROM_ROOT, QUERY_WORDS_IN_CATEGORY
            }

            final QueryType queryType;


            public QueryTask(QueryListener listener, QueryType type) {
                this.listener = listener;
                this.queryType = type;
            }

            @Override
            public Pair<List<WordEntry>, SparseIntArray> runInBackground(Integer... args) {
                // args are [query id, showHidden as 1 or 0, target word id]. The target id only
                // matters for QUERY_WORDS_WITH_PARENT; the other queries pass -1.
                int mid = args[0];
                boolean showHidden = args[1] != 0;
                int targetId = args[2];
                // Read once per run; its negation is passed as the third argument of getWords by
                // both word-list queries.
                boolean includeLowerLevels = AppGlobal.getInstance().getDataStore().isPrevDiff();
                List<WordEntry> words = null;
                SparseIntArray countMap = null;
                WordDatabase db = WordDatabase.getInstance(null);
                db.open();
                publishProgress(10);
                if (queryType == QueryType.QUERY_WORDS_WITH_PARENT) {
                    words = db.getWords(mid, showHidden, !includeLowerLevels);
                    if (findById(words, targetId) == null) {
                        Set<Integer> wordIds = new HashSet<>();
                        wordIds.add(targetId);
                        words.addAll(db.getWordsByIds(wordIds, showHidden, false, true));
                    }
                    // Only this query builds a count map; the other two deliver null as the pair's
                    // second value.
                    countMap = db.countWordsByLevel(mid);
                } else if (queryType == QueryType.QUERY_NODES_FROM_ROOT) {
                    words = db.getWordsInFolder(mid);
                } else if (queryType == QueryType.QUERY_WORDS_IN_CATEGORY) {
                    words = new ArrayList<>();
                    // Each child id is queried in turn, and the words are joined in the order
                    // getMediaIdsByParent returns them; a word found under two children appears
                    // twice.
                    List<Integer> childIds = db.getMediaIdsByParent(mid);
                    publishProgress(30);
                    for (int i = 0; i < childIds.size(); ++i) {
                        words.addAll(db.getWords(childIds.get(i), showHidden, !includeLowerLevels));
                    }
                }
                db.close();
                publishProgress(100);
                return new Pair<>(words, countMap);
            }

            @Override
            public void onProgressValues(Integer... p) {
                super.onProgressValues(p);
                listener.onLoadingWordsProgress(p[0]);
            }

            @Override
            public void onResult(Pair<List<WordEntry>, SparseIntArray> result) {
                super.onResult(result);
                listener.onLoadingWordsFinished(result.first, result.second);
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);
                if (listener != null) {
                    listener.onException(e);
                } else {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the first match in list order; a null list or no match gives null, and null
         * elements are skipped.
         */
        public static WordEntry findById(List<WordEntry> entries, int wordId) {
            if (entries != null) {
                for (WordEntry ent : entries) {
                    if (ent != null && ent.wordId == wordId) {
                        return ent;
                    }
                }
            }
            return null;
        }

        /**
         * A null input gives null, not an empty list; an input with no matching group gives an
         * empty list.
         */
        public static List<WordEntry> filterByGroup(List<WordEntry> entries, int group) {
            List<WordEntry> filtered = null;
            if (entries != null) {
                filtered = new ArrayList<>();
                for (WordEntry ent : entries) {
                    if (ent.group == group) {
                        filtered.add(ent);
                    }
                }
            }
            return filtered;
        }

        public static List<Integer> collectIds(List<WordEntry> entries, boolean includeSiblings) {
            // With includeSiblings, the ids come out interleaved as id, id + 17576 for each entry.
            // This is the same order IdValueMap expects for its values when addSiblings is set.
            // For example, 20000 and 20001 give 20000, 37576, 20001, 37577.
            List<Integer> ids = new ArrayList<>(entries.size());
            for (WordEntry ent : entries) {
                ids.add(ent.wordId);
                if (includeSiblings) {
                    // sibling ids are offset by 17576
                    ids.add(ent.wordId + 17576);
                }
            }
            return ids;
        }

        public static boolean isWordId(int wordId) {
            return wordId >= 16900;
        }

        public static boolean isValidGametype(int gametype) {
            return gametype < ExpansionConstants.GameType.values().length;
        }
    }

    public interface QueryListener {
        void onException(Exception e);
        void onLoadingWordsProgress(int percentage);
        void onLoadingWordsFinished(List<WordEntry> entries, SparseIntArray countMap);
    }
}
