/*
 * Picks one notification word at random, favouring the words picked least often, and keeps a
 * per-word pick count that can be stored as a semicolon-separated string. pickWord runs
 * PickWordTask, which reads the language and difficulty from the data store and fetches candidates
 * from WordDatabase. It then calls WeightedHistory.pick, which also raises the chosen word's
 * count. The listener is held weakly, so once it is collected, results and errors are no longer
 * delivered.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class WordPicker {
    public static void pickWord(PickListener listener, WeightedHistory pickHistory) {
        new PickWordTask(listener).execute(pickHistory);
    }

    static class PickWordTask extends BackgroundTask<
            WeightedHistory, Integer, Pair<WordEntry, Integer>> {
        /**
         * Held weakly so a pending pick does not keep the listener alive; the result and error
         * callbacks check get() before using it.
         */
        private final WeakReference<PickListener> listener;

        public PickWordTask(PickListener listener) {
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public Pair<WordEntry, Integer> runInBackground(WeightedHistory... histories) {
            Pair<WordEntry, Integer> result = null;
            String langCode = AppGlobal.getInstance().getDataStore().getLanguageCode();
            int difficulty = AppGlobal.getInstance().getDataStore().getDifficulty();
            if (langCode == null || langCode.isEmpty()) {
                throw new RuntimeException("Invalid user langcode");
            }

            WordDatabase db = WordDatabase.getInstance(listener.get().getContext());
            db.open();
            List<Pair<WordEntry, Integer>> notifications = db.getNotifications(langCode, "pt", difficulty);
            publishProgress(50);
            // With no candidates, result stays null and progress stops at 50; onResult then skips
            // onPicked.
            if (notifications != null && notifications.size() != 0) {
                result = histories[0].pick(notifications);
                db.close();
                publishProgress(100);
            } else {
                db.close();
            }
            return result;
        }

        @Override
        public void onResult(Pair<WordEntry, Integer> pair) {
            super.onResult(pair);
            if (listener.get() != null && pair != null) {
                listener.get().onPicked(pair.first, pair.second);
            }
        }

        @Override
        public void onProgressValues(Integer... p) { super.onProgressValues(p); }

        @Override
        public void handleException(Exception e) {
            super.handleException(e);
            if (listener.get() != null) {
                listener.get().onException(e);
            }
        }
    }

    public static class WeightedHistory {
        /**
         * Each long packs the pick count in the high 32 bits and the word id in the low 32 bits;
         * sorting therefore orders entries by count first, then by id.
         */
        final List<Long> history;
        /**
         * Maps a word id to its index in history; it must be rebuilt after every sort or insert,
         * because indices shift.
         */
        final SparseIntArray indexByWordId;

        public WeightedHistory(String entry) {
            history = new ArrayList<>();
            parse(entry);
            Collections.sort(history);
            indexByWordId = new SparseIntArray(history.size());
            rebuildIndex();
        }

        private void parse(String entry) {
            history.clear();
            if (entry == null || entry.isEmpty()) {
                return;
            }

            int begin = 0;
            while (begin >= 0) {
                // The search for ';' starts one character after begin. Example: "5;4294967303"
                // yields 5 and then 4294967303, which unpacks to word 7 with count 1. Text that is
                // not a number throws NumberFormatException.
                int sep = entry.indexOf(';', begin + 1);
                String num = entry.substring(begin, sep > 0 ? sep : entry.length());
                if (num.length() > 0) {
                    history.add(Long.parseLong(num));
                }
                begin = sep + 1;
                if (sep < 0) {
                    break;
                }
            }
        }

        private String joinEntries() {
            if (history.size() == 0) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (long entry : history) {
                sb.append(Long.toString(entry)).append(';');
            }
            // Drops the trailing separator, so the output round-trips through parse.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        private void rebuildIndex() {
            indexByWordId.clear();
            for (int i = 0; i < history.size(); ++i) {
                indexByWordId.put(wordIdOf(history.get(i)), i);
            }
        }

        public Pair<WordEntry, Integer> pick(List<Pair<WordEntry, Integer>> pool) {
            Pair<WordEntry, Integer> result = null;
            if (pool == null || pool.size() == 0) {
                return null;
            }

            List<Integer> available = new ArrayList<>(pool.size());
            // minLevel is the lowest count in the pool, or 0 as soon as any pool word has no
            // history entry. Only words at or below it qualify. Example: counts 2, 1, 1 allow just
            // the two words with 1. One word never picked makes minLevel 0, so only never-picked
            // words qualify.
            int minLevel = 0;
            if (history.size() > 0) {
                minLevel = Integer.MAX_VALUE;
                for (int i = 0; i < pool.size(); ++i) {
                    int pos = indexByWordId.get(pool.get(i).first.wordId, -1);
                    if (pos < 0) {
                        minLevel = 0;
                        break;
                    }

                    int level = levelOf(history.get(pos));
                    if (level < minLevel) {
                        minLevel = level;
                    }
                }
            }
            for (int i = 0; i < pool.size(); ++i) {
                int pos = indexByWordId.get(pool.get(i).first.wordId, -1);
                if ((pos >= 0 ? levelOf(history.get(pos)) : 0) <= minLevel) {
                    available.add(i);
                }
            }

            Random rd = new Random(System.currentTimeMillis());
            result = pool.get(available.size() > 0 ? available.get(rd.nextInt(available.size())) : rd.nextInt(pool.size()));
            // pick changes the history in place; the new count is kept only if serialize is called
            // afterwards and its string is stored.
            touch(result.first.wordId);
            return result;
        }

        public String serialize() { return joinEntries(); }
        private void touch(int wordId) {
            int idx = indexByWordId.get(wordId, -1);
            // A word not seen before enters with count 1, and a known word's count rises by 1. The
            // list is then re-sorted, because a higher count moves the entry, and the index is
            // rebuilt.
            if (idx < 0) {
                long entry = packEntry(wordId, 1);
                int loc;
                for (loc = 0; loc < history.size(); ++loc) {
                    if (entry < history.get(loc)) {
                        break;
                    }
                }
                history.add(loc, entry);
            } else {
                int level = levelOf(history.get(idx));
                history.set(idx, packEntry(wordId, level + 1));
            }
            Collections.sort(history);
            rebuildIndex();
        }

        private static long packEntry(int wordId, int level) {
            // Example: word 7 with count 2 packs to 2 << 32 | 7 = 8589934599.
            return (((long)level) << 32) | wordId;
        }

        private static int wordIdOf(long entry) {
            return (int)(entry & 0xffffffffL);
        }

        private static int levelOf(long entry) {
            return (int)((entry >> 32) & 0xffffffffL);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            for (long entry : history) {
                sb.append('[').append(wordIdOf(entry)).append(',').append(levelOf(entry)).append("],");
            }
            if (sb.length() > 1) {
                sb.replace(sb.length() - 1, sb.length(), "}");
            } else {
                sb.append("}");
            }
            return sb.toString();
        }
    }

    public interface PickListener {
        Context getContext();
        void onException(Exception e);
        void onPicked(WordEntry entry, int level);
    }
}
