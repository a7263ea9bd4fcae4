/*
 * Keeps per-word match results and the figures derived from them. loadStats replaces the whole
 * table and passes each result through putEntry, which moves the per-tier totals by the change in
 * weighted sum and recomputes that word's ratios. computeAverages reads the word tree from a
 * GameDataSource, maps lessons to categories and fills the per-category averages. After that,
 * putEntry keeps the touched category's averages current through updateAverages. applyUpdate and
 * mergeEntries send later changes down the same putEntry path, and computeLevel turns the tier
 * totals and global data store flags into a level from 1 to 3.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-word match results. It keeps running weighted totals per tier, the per-word share of
 * game types with a value, and per-category averages of their lessons' shares. Every update goes
 * through putEntry so these stay consistent.
 */
public class StatsTable {
    /**
     * The tier keys used in totals, ratios and averages. Every tier loop visits 1, 2 and 3 in that
     * order.
     */
    private static final int[] tiers = new int[]{1, 2, 3};
    /**
     * Results keyed by word id. This map is null until loadStats and again after clearStats, and
     * isLoaded tests it.
     */
    private SparseArray<MatchResult> entries;
    /**
     * Running weighted sum per tier, as produced by weightedSum over all stored results. getCount
     * reads it, and a missing tier reads as 0.
     */
    private SparseIntArray totals;
    /**
     * Maps word id to tier to the share of game types with a value, so each value lies between 0
     * and 1.
     */
    private SparseArray<SparseArray<Double>> ratios;
    /**
     * Maps category id to tier to the mean of its lessons' ratios. It stays null until
     * computeAverages runs.
     */
    private SparseArray<SparseArray<Double>> averages;
    /**
     * Maps lesson id to category id. If a lesson appears under two categories, the later one wins.
     */
    private SparseIntArray parentOf;
    private SparseArray<List<Integer>> childrenOf;

    /**
     * Starts totals at zero and rebuilds ratios and entries. Every result therefore enters
     * putEntry as new and adds its full weighted sum. A later result with an id already seen is
     * compared with the earlier one, so only the difference reaches the totals. If computeAverages
     * ran before, averages stay in place and are updated entry by entry.
     */
    public void loadStats(List<MatchResult> reportedStats) {
        this.totals = new SparseIntArray();
        this.ratios = new SparseArray(reportedStats.size());
        this.entries = new SparseArray(reportedStats.size());

        for (MatchResult mr : reportedStats) {
            this.ratios.put(mr.getId(), new SparseArray(tiers.length));
            this.putEntry(mr);
        }

        // The achievement tracker is told only after every entry has been added.
        AppGlobal.getInstance().getAchievementTracker().setMatches(reportedStats);
    }

    /**
     * Categories are the word tree's children of id 0, and lessons are the children of each
     * category. The lesson lists fill childrenOf and parentOf, which updateAverages needs later.
     */
    public void computeAverages(GameDataSource dataSource) {
        List<WordEntry> categories =
                dataSource.getWordTree().getChildren(0, 1, false);
        this.averages = new SparseArray(categories.size());
        this.parentOf = new SparseIntArray();
        this.childrenOf = new SparseArray(categories.size());

        for (WordEntry category : categories) {
            this.averages.append(category.wordId,
                    new SparseArray(tiers.length));
            List<WordEntry> lessons = dataSource.getWordTree().getChildren(
                    category.wordId, 2, false);
            List<Integer> lessonIds = new ArrayList(lessons.size());
            this.childrenOf.append(category.wordId, lessonIds);

            for (WordEntry lesson : lessons) {
                lessonIds.add(lesson.wordId);
                this.parentOf.append(lesson.wordId, category.wordId);
            }

            // Without loaded stats, each category gets an empty average table.
            if (this.ratios != null) {
                for (int tier : tiers) {
                    double ratioSum = 0.0D;

                    // Lessons with no ratio count as 0 but still count in the divisor.
                    for (WordEntry lesson : lessons) {
                        // Worked example for one tier with four lessons whose ratios are 0.5,
                        // 0.25, none and 1.0: the sum is 1.75 and the average is 1.75 / 4 =
                        // 0.4375.
                        if (this.ratios.get(lesson.wordId) != null &&
                                this.ratios.get(lesson.wordId).get(tier) != null) {
                            ratioSum += this.ratios.get(lesson.wordId)
                                    .get(tier);
                        }
                    }

                    // For a category with no lessons this is 0.0 / 0, which in double arithmetic
                    // is NaN.
                    double average = ratioSum / lessons.size();
                    this.averages.get(category.wordId).put(tier, average);
                }
            }
        }
    }

    /**
     * After this, isLoaded is false, getEntry returns null and getCount returns 0.
     */
    public void clearStats() {
        this.entries = null;
        this.totals = null;
        this.ratios = null;
        this.averages = null;
        this.parentOf = null;
        this.childrenOf = null;
    }

    public MatchResult getEntry(int wordId) {
        return this.entries == null ? null : this.entries.get(wordId);
    }

    public boolean isLoaded() {
        return this.entries != null;
    }

    /**
     * Level is 1 when nothing is loaded. Once stats are loaded, an available update, an unlocked
     * update or a positive ad expiry gives 3 straight away. Otherwise at least 500 tier-2 points
     * gives 3. Failing that, at least 1000 tier-1 points, a stored like or a positive info expiry
     * gives 2, and anything else gives 1. Example: tier-2 480, tier-1 1200, no flags gives level
     * 2.
     */
    public int computeLevel() {
        int level = 1;
        if (this.entries != null) {
            level = !AppGlobal.getInstance().getDataStore().isUpdateAvailable() &&
                    !AppGlobal.getInstance().getDataStore().isUnlockedUpdate() &&
                    AppGlobal.getInstance().getDataStore().getAdExpiryDays() <= 0 ?
                    (this.getCount(2) >= 500 ? 3 :
                            (this.getCount(1) >= 1000 ||
                                    AppGlobal.getInstance().getDataStore().hasFbLike() ||
                                    AppGlobal.getInstance().getDataStore().getInfoExpiryDays() > 0 ?
                                    2 :
                                    level)) :
                    3;
        }

        return level;
    }

    public int getCount(int tier) {
        return this.totals == null ? 0 : this.totals.get(tier);
    }

    /**
     * Thresholds are 500 for tier 2 and above and 1000 for tier 1, the same counts computeLevel
     * tests. Example: getCount(3) = 500 returns true.
     */
    public boolean isThresholdReached(int tier) {
        return this.getCount(tier) >= (tier >= 2 ? 500 : 1000);
    }

    public double getAverage(int wordId, int level) {
        // computeAverages must have run first; a missing category or tier gives 0.
        if (this.averages.get(wordId) != null) {
            Double result = this.averages.get(wordId).get(level);
            return result == null ? 0.0 : result;
        } else {
            return 0.0;
        }
    }

    /**
     * Needs loadStats to have run. An unknown word or a tier with no ratio gives 0.
     */
    public double getRatio(int wordId, int level) {
        if (this.ratios.get(wordId) != null) {
            Double result = this.ratios.get(wordId).get(level);
            return result == null ? 0.0 : result;
        } else {
            return 0.0;
        }
    }

    /**
     * A word with no stored result counts as 0. Entries must already be loaded.
     */
    public int getStatValue(ExpansionConstants.GameType gameType, int wordId) {
        MatchResult result = this.entries.get(wordId);
        return result == null ? 0 : result.getValue(gameType);
    }

    public int getStatValueAt(ExpansionConstants.GameType gameType, int wordId, int level) {
        // Reads one tier of the stored result. MatchResult.getValueAt takes the tier first and the
        // game type second.
        MatchResult result = this.entries.get(wordId);
        return result == null ? 0 : result.getValueAt(level, gameType);
    }

    /**
     * Builds a new result for the parent id from its current entry, which may be null, and applies
     * the word's states to it. putEntry then shifts totals, ratios and the category average by the
     * difference.
     */
    public void applyUpdate(LearningState state) {
        MatchResult result = new MatchResult(state.getParentId(), this.entries.get(state.getParentId()));
        result.applyStates(state.getWordId(), state.getStates());
        this.putEntry(result);
    }

    /**
     * Returns learning states only for entries that are new or that differ from the stored one
     * according to hasChangesFrom. States come out in input order. Every non-null entry is stored,
     * whether or not it produced states.
     */
    public List<LearningState> mergeEntries(List<MatchResult> newEntries) {
        List<LearningState> updates = new ArrayList();

        for (MatchResult e : newEntries) {
            if (e != null) {
                MatchResult existing = this.entries.get(e.getId());
                if (existing != null) {
                    if (e.hasChangesFrom(existing)) {
                        updates.addAll(MatchResult.StateMapper.toLearningStates(e));
                    }
                } else {
                    updates.addAll(MatchResult.StateMapper.toLearningStates(e));
                }

                this.putEntry(e);
            }
        }

        return updates;
    }

    /**
     * SparseArray keeps its keys sorted, so results come out in ascending word id order. When
     * nothing is loaded the list is empty.
     */
    public List<MatchResult> getEntries() {
        List<MatchResult> result;
        if (this.entries == null) {
            result = new ArrayList();
        } else {
            result = new ArrayList(this.entries.size());

            for (int i = 0; i < this.entries.size(); ++i) {
                result.add(this.entries.valueAt(i));
            }
        }

        return result;
    }

    private void putEntry(MatchResult entry) {
        // A result equal to the stored one changes nothing and returns early. For an unseen id, a
        // fresh MatchResult for that id is used as the previous result in the deltas.
        MatchResult prev = this.entries.get(entry.getId());
        if (prev == null || !prev.equals(entry)) {
            if (prev == null) {
                prev = new MatchResult(entry.getId());
            }

            for (int tier : tiers) {
                int prevSum = weightedSum(prev, tier, 3);
                int newSum = weightedSum(entry, tier, 3);
                // Adjusts the total by the difference rather than summing again. Example: previous
                // 5, new 7, total 40 gives 42.
                this.totals.put(tier, newSum - prevSum + this.totals.get(tier));
                // Counts the game types with a positive value in this tier, starting at index 1 as
                // weightedSum does. With five game types, three positive values give 3 / 4 = 0.75.
                int nonZero = 0;

                for (int i = 1; i < ExpansionConstants.GameType.values().length; ++i) {
                    if (entry.getValueAt(tier,
                            ExpansionConstants.GameType.values()[i]) >
                            0) {
                        ++nonZero;
                    }
                }

                // Share of game types (the first one excluded) that have a value in this tier.
                double ratio = (double) nonZero /
                        (ExpansionConstants.GameType.values().length - 1);
                // Ids added after loadStats, through applyUpdate or mergeEntries, get their ratio
                // slot here.
                if (this.ratios.get(entry.getId()) == null) {
                    this.ratios.put(entry.getId(), new SparseArray(tiers.length));
                }

                this.ratios.get(entry.getId()).put(tier, ratio);
            }

            // Runs after this entry's ratios are written, so the category average already includes
            // them. The entry itself is stored last.
            this.updateAverages(entry);
            this.entries.append(entry.getId(), entry);
        }
    }

    /**
     * Does nothing until computeAverages has built the tree. A lesson missing from parentOf maps
     * to category 0. If that category has no children list, the entry is logged as a non-fatal
     * exception and no average changes. Otherwise it redoes the whole category's averages exactly
     * as computeAverages does.
     */
    private void updateAverages(MatchResult entry) {
        if (this.averages != null) {
            int parentId = this.parentOf.get(entry.getId());
            List<Integer> siblings = this.childrenOf.get(parentId);
            if (siblings == null) {
                AnalyticsTracker.logException(
                        new IllegalArgumentException(
                                "Invalid stat: " + entry.toString()), false);
            } else {
                for (int tier : tiers) {
                    double ratioSum = 0.0D;

                    for (int i = 0; i < siblings.size(); ++i) {
                        int siblingId = siblings.get(i);
                        if (this.ratios.get(siblingId) != null &&
                                this.ratios.get(siblingId).get(tier) != null) {
                            ratioSum += this.ratios.get(siblingId)
                                    .get(tier);
                        }
                    }

                    double average = ratioSum / siblings.size();
                    this.averages.get(parentId).put(tier, average);
                }
            }
        }
    }

    // Values of at least 100 (out of 1000) count 1..maxHeartCount points each, scaled by value.
    private static int weightedSum(MatchResult mr, int tier, int maxHeartCount) {
        int sum = 0;

        for (int i = 1; i < ExpansionConstants.GameType.values().length; ++i) {
            int value = mr.getValueAt(tier,
                    ExpansionConstants.GameType.values()[i]);
            if (value >= 100) {
                // Worked values with a maximum of 3: 100 rounds 0.3 to 0 and is raised to 1; 500
                // rounds 1.5 to 2; 1000 gives 3. A value of 99 adds nothing.
                int heartsDisplay = (int) Math.round(value * maxHeartCount * 1.0 / 1000.0);
                sum += Math.max(1, Math.min(maxHeartCount, heartsDisplay));
            }
        }

        return sum;
    }
}
