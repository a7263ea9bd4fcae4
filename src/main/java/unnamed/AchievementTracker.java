/*
 * Keeps local progress for a fixed set of Play Games achievement goals and queues changed goals to
 * be sent to Play Games. The constructor builds every goal up front: three per-difficulty
 * game-type goals, six word-total goals and forty-five category goals, indexed by achievement id,
 * category and difficulty. Once the achievements snapshot, the match results, the learning states
 * and the game data source have all arrived, in any order, updateGoals makes a single catch-up
 * pass over them. recordGameProgress and updateTotals then adjust goals as play continues. Changed
 * goals gather in a set, and each flush sends them only while Play Games is connected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AchievementGoal.CategoryGoal;
import unnamed.AchievementGoal.GameTypeGoal;
import unnamed.AchievementGoal.TotalGoal;
import unnamed.ExpansionConstants.GameType;
import unnamed.GameDataSource.GameData;
import unnamed.LearningState.WslState;

public class AchievementTracker implements PlayGamesManager.AchievementsListener {
    /**
     * Used only by initGoals, to read the achievement id strings from resources.
     */
    private Context context;

    /**
     * Set when the achievements snapshot arrives and cleared on a failed load or on release.
     * register only asks again while it is false, and updateGoals waits for it.
     */
    private boolean dataLoaded;
    private boolean released;
    
    /**
     * Every goal keyed by its achievement id, so that each entry of the Play Games snapshot can be
     * matched to its local goal.
     */
    private Map<String, AchievementGoal> goalsById;
    private List<TotalGoal> totalGoals;
    private List<GameTypeGoal> gameTypeGoals;
    private List<CategoryGoal> categoryGoals;
    /**
     * Category goals by category, then by difficulty 1 to 3. Filled by addCategoryGoal.
     */
    private SparseArray<SparseArray<CategoryGoal>> categoryGoalsByCategory;
    /**
     * Game-type goals keyed by difficulty 1 to 3.
     */
    private SparseArray<GameTypeGoal> gameTypeGoalsByDifficulty;
    
    /**
     * Inputs for the one-time pass in updateGoals. They are held only until that pass runs, and
     * then set to null.
     */
    private List<MatchResult> matches;
    private SparseArray<LearningState> learningStates;
    private GameDataSource gameDataSource;
    
    /**
     * Set true once the catch-up pass in updateGoals has run. Later calls to updateGoals then do
     * nothing.
     */
    private boolean totalsComputed;
    
    /**
     * Goals whose progress changed and has not yet been sent. Because it is a set, a goal changed
     * several times is sent once, with its latest values.
     */
    Set<AchievementGoal> pendingUpdates;
    
    /**
     * Goals are built here, before any callback can arrive, so the maps and lists exist by the
     * time a snapshot or data setter reaches them.
     */
    public AchievementTracker(Context context) {
        this.context = context;
        
        totalsComputed = false;
        pendingUpdates = new HashSet<AchievementGoal>();
        dataLoaded = false;
        released = false;
        
        initGoals();
    }
    
    /**
     * Only asks for the snapshot while none has loaded and the tracker is not released. After
     * onAchievementsLoadFailed resets dataLoaded, calling this again retries.
     */
    public void register() {
        if (!dataLoaded && !released) {
            // The tracker passes itself as listener, so the result comes back through
            // onAchievementsLoaded or onAchievementsLoadFailed.
            AppGlobal.getInstance().getPlayGames().loadAchievements(this);
        }
    }
    
    // AchievementsListener implementation:
    @Override
    public void onAchievementsLoaded(Achievements.LoadAchievementsResult res) {
        // Set before updateGoals is called below, because that method returns early while no
        // snapshot has loaded.
        dataLoaded = true;

        AchievementBuffer buffer = res.getAchievements();
        
        for (int i = 0; i < buffer.getCount(); i++) {
            Achievement ach = buffer.get(i);
            String id = ach.getAchievementId();
            boolean unlocked = (ach.getState() == Achievement.STATE_UNLOCKED);
            boolean incremental = (ach.getType() == Achievement.TYPE_INCREMENTAL);
            // Step counts are only read for incremental achievements. Standard ones report zero
            // and skip applySteps.
            int steps = incremental ? ach.getCurrentSteps() : 0;
            
            AchievementGoal g = goalsById.get(id);
            // Snapshot entries with no local goal are ignored.
            if (g != null) {
                if (unlocked) {
                    g.unlock();
                }
                
                if (incremental) {
                    g.applySteps(steps, 100);
                }
            } 
        }
        
        // Play Games buffers and results hold data until they are released, so both are released
        // once every entry has been copied into the goals.
        buffer.release();
        res.release();
        
        // If the other three inputs arrived earlier, the catch-up pass runs now. The flush then
        // sends its changes, along with anything recordGameProgress queued before the snapshot
        // loaded.
        updateGoals();
        flushPendingUpdates();
    }
    
    @Override
    public void onAchievementsLoadFailed() {
        // Only clears the flag, so that a later register call asks again. Goals keep whatever they
        // held.
        dataLoaded = false;
    }
    
    /**
     * After this, register, the setters and updateGoals all do nothing. Clearing dataLoaded as
     * well keeps updateGoals returning early.
     */
    public void release() {
        released = true;
        learningStates = null;
        matches = null;
        gameDataSource = null;
        dataLoaded = false;
    }
    
    /**
     * Each setter stores its input and tries updateGoals. Whichever of the four inputs arrives
     * last therefore triggers the one-time pass.
     */
    public void setLearningStates(SparseArray<LearningState> learningStates) {
        if (!released) {
            this.learningStates = learningStates;
            updateGoals();
        }
    }
    
    public void setMatches(List<MatchResult> matches) {
        if (!released) {
            this.matches = matches;
            updateGoals();
        }
    }
    
    public void setGameDataSource(GameDataSource gameDataSource) {
        if (!released) {
            this.gameDataSource = gameDataSource;
            updateGoals();
        } 
    }
    
    /**
     * Runs the catch-up pass only when the matches, the learning states, the data source and the
     * snapshot are all present, and the tracker is not released. The pass then runs at most once,
     * because of totalsComputed.
     */
    public void updateGoals() {
        if (matches == null || learningStates == null || gameDataSource == null) {
            return;
        } else if (!dataLoaded || released) {
            return;
        } else if (categoryGoalsByCategory == null || gameTypeGoalsByDifficulty == null) {
            // The goal maps are built in the constructor, so reaching this branch means initGoals
            // did not finish. The method logs it and returns without computing anything.
            AnalyticsTracker.logException(new Exception("Achivements data not initialized"), false);
            return;
        }

        // Computed only once, from the first complete set of data.
        if (!totalsComputed) {
            // Set before the work starts, so that calling the setters again later never runs the
            // pass a second time.
            totalsComputed = true;
            
            for (MatchResult res : matches) {
                GameData gd = gameDataSource.getGameData();
                
                // The category of the matched word selects which category goals receive its
                // practice counts.
                int category = gd.getCategory(res.getWordId());
                
                SparseArray<CategoryGoal> goalsByDifficulty = categoryGoalsByCategory.get(category);
                if (goalsByDifficulty == null) {
                    // Words in categories that have no goals are logged and skipped. The game-type
                    // goals below are also skipped for that match.
                    AnalyticsTracker.logException(new Exception("no catDiffAMap for: " + category), false);
                    continue;
                } else {
                    // Each category holds one goal per difficulty 1 to 3. Each goal adds the
                    // match's practice count at its own difficulty. For example, counts of 2, 0
                    // and 1 add 2 to the difficulty-1 goal, nothing to difficulty 2 and 1 to
                    // difficulty 3.
                    for (int difficulty = 1; difficulty <= 3; ++difficulty) {
                        CategoryGoal cg = goalsByDifficulty.get(difficulty);
                        if (!cg.isUnlocked()) {
                            int practices = res.getPracticeCount(difficulty);
                            if (practices > 0) {
                                // update the achievement for this category and difficulty.
                                cg.addProgress(practices);
                                pendingUpdates.add(cg);
                            }
                        }
                    }
                }
                
                // A game-type goal at a difficulty collects distinct game types. Any practice of a
                // game type at that difficulty checks it off once, and hasGameType stops the same
                // type from being added again.
                for (int difficulty = 1; difficulty <= 3; ++difficulty) {
                    GameTypeGoal atg = gameTypeGoalsByDifficulty.get(difficulty);
                    if (!atg.isUnlocked()) {
                        for (GameType game : GameType.values()) {
                            // GAMETYPE_INVALID is never treated as a playable game type.
                            if (game != GameType.GAMETYPE_INVALID) {
                                if (res.getGamePracticeCount(difficulty, game) > 0 && !atg.hasGameType(game)) {
                                    atg.addGameType(game);
                                    pendingUpdates.add(atg);
                                }
                            }
                        }
                    }
                }
                
            }

            // Count the words learned in every valid game type:
            int totalWordsLearned = 0;
            
            // SparseArray is walked by index with valueAt. The word ids that serve as keys are not
            // needed here.
            for (int key = 0; key < learningStates.size(); ++key) {
                LearningState ls = learningStates.valueAt(key);
                
                boolean fullyLearned = true;
                
                // A word counts only if every valid game type is in state WSL_CORRECT or
                // WSL_LEGACY. The loop breaks at the first game type that fails. A word correct in
                // every game type except one is therefore not counted.
                for (int i = 0; i < GameType.values().length; ++i) {
                    GameType game = GameType.values()[i];
                    if (game != GameType.GAMETYPE_INVALID) {
                        fullyLearned = fullyLearned && 
                            (ls.getState(game) == WslState.WSL_CORRECT ||
                             ls.getState(game) == WslState.WSL_LEGACY);
                        
                        if (!fullyLearned) {
                            break;
                        }
                    }
                }
                
                if (fullyLearned) {
                    totalWordsLearned++;
                }
            }

            // Progress only ever rises. With 1500 words learned, every total goal whose current
            // value is below 1500 is given 1500 against its own target. A goal already at or above
            // that value is left alone and not queued.
            for (TotalGoal tg : totalGoals) {
                if (tg.getCurrentValue() < totalWordsLearned) {
                    tg.setProgress(totalWordsLearned, tg.getTargetValue());
                    pendingUpdates.add(tg);
                }
            }
            
            // The inputs are dropped once they are used. totalsComputed stops the pass from ever
            // needing them again.
            gameDataSource = null;
            learningStates = null;
            matches = null;
        }
    }
    
    // Updates the goals after a word has been practiced at a difficulty level
    // during a game of the given type.
    public void recordGameProgress(int wordId, GameType gameType, int difficulty) {
        // Game data comes from the session manager rather than from the gameDataSource field,
        // because that field is null once the catch-up pass has run.
        GameData gd = AppGlobal.getInstance().getSessionManager().getGameDatabase().getGameData();
        
        int category = gd.getCategory(wordId);
        
        // Recompute the category goal from all matches of the category. A category without goals
        // has none to recompute.
        SparseArray<CategoryGoal> goalsByDifficulty = categoryGoalsByCategory.get(category);
        // A category with no goals, or with no goal at this difficulty, leaves cg null, and the
        // category step is skipped.
        CategoryGoal cg = goalsByDifficulty == null ? null : goalsByDifficulty.get(difficulty);
        if (cg != null && !cg.isUnlocked()) {
            // Statistics are gathered for the category's words. Words with no entry in the stats
            // table are left out.
            List<WordEntry> wordsInCategory = gd.getWords(category, 2, false);
            List<MatchResult> matchResults = new ArrayList<MatchResult>(wordsInCategory.size());
            for (WordEntry word : wordsInCategory) {
                MatchResult res = AppGlobal.getInstance().getStatsTable().getEntry(word.wordId);
                if (res != null) {
                    matchResults.add(res);
                }
            }

            // Progress is rebuilt from zero over all of the category's statistics, so repeated
            // calls never count a practice twice. For example, two words practised 3 and 2 times
            // at this difficulty always give 5.
            cg.setProgress(0, cg.getTargetValue());
            for (MatchResult res : matchResults) {
                int practices = res.getPracticeCount(difficulty);
                if (practices > 0) {
                    cg.addProgress(practices);
                    // The goal is queued only if at least one word in the category has practice at
                    // this difficulty.
                    pendingUpdates.add(cg);
                }
            }
        }
        
        // The game-type goal for this difficulty checks off the game type just played, unless the
        // goal is already unlocked or has that type.
        GameTypeGoal atg = gameTypeGoalsByDifficulty.get(difficulty);
        
        // If we've not previously unlocked this goal, and the game type being played is not
        // already checked off...
        if (!atg.isUnlocked() && !atg.hasGameType(gameType)) {
            atg.addGameType(gameType);
            pendingUpdates.add(atg);
        }
    }
    
    // Recomputes the total learned word goals from the given learning states.
    public void updateTotals(SparseArray<LearningState> learningStates) {
        int totalWordsLearned = 0;
        
        for (int key = 0; key < learningStates.size(); ++key) {
            LearningState ls = learningStates.valueAt(key);
            
            boolean fullyLearned = true;
            
            for (int i = 0; i < GameType.values().length; ++i) {
                GameType game = GameType.values()[i];
                if (game != GameType.GAMETYPE_INVALID) {
                    fullyLearned = fullyLearned && 
                        (ls.getState(game) == WslState.WSL_CORRECT ||
                         ls.getState(game) == WslState.WSL_LEGACY);
                    
                    if (!fullyLearned) {
                        break;
                    }
                }
            }
            
            if (fullyLearned) {
                totalWordsLearned++;
            }
        }

        for (TotalGoal tg : totalGoals) {
            if (tg.getCurrentValue() < totalWordsLearned) {
                tg.setProgress(totalWordsLearned, tg.getTargetValue());
                pendingUpdates.add(tg);
            }
        }
    }
    
    /**
     * Sends whatever recordGameProgress and updateTotals have queued. Nothing is sent while Play
     * Games is disconnected.
     */
    public void refreshGoals() {
        flushPendingUpdates();
    }
    
    public boolean hasPendingUpdates() {
        // True while at least one changed goal is waiting to be sent.
        return pendingUpdates != null && pendingUpdates.size() > 0;
    }
    
    private void flushPendingUpdates() {
        // When Play Games is disconnected, the set is kept as it is, so the changes go out on a
        // later flush instead of being lost.
        if (AppGlobal.getInstance().getPlayGames().isConnected()) {
            for (AchievementGoal g : pendingUpdates) {
                AppGlobal.getInstance().getPlayGames().updateAchievement(g);
            }

            // Cleared only after every queued goal has been handed to updateAchievement.
            pendingUpdates.clear();
        }
    }
    
    private void initGoals() {
        Resources resources = context.getResources();
        // Created first, because every add helper below registers its goal in this map.
        goalsById = new HashMap<String, AchievementGoal>();
        
        initGameTypeGoals(resources);
        initTotalGoals(resources);
        initCategoryGoals(resources);
    }
    
    private void initGameTypeGoals(Resources resources) {
        // Three goals, one each for difficulties 1, 2 and 3, each identified by an achievement id
        // read from resources.
        gameTypeGoals = new ArrayList<GameTypeGoal>(3);
        gameTypeGoalsByDifficulty = new SparseArray<GameTypeGoal>(3);
        
        GameTypeGoal atg = new GameTypeGoal(resources.getString(2131296673));
        atg.setDifficulty(1);
        addGameTypeGoal(atg);
        
        atg = new GameTypeGoal(resources.getString(2131296689));
        atg.setDifficulty(2);
        addGameTypeGoal(atg);
        
        atg = new GameTypeGoal(resources.getString(2131296668));
        atg.setDifficulty(3);
        addGameTypeGoal(atg);
    }
    
    private void addGameTypeGoal(GameTypeGoal atg) {
        gameTypeGoals.add(atg);
        goalsById.put(atg.getAchievementId(), atg);
        // Keys are added in increasing order 1 to 3, so append always adds at the end of the
        // array.
        gameTypeGoalsByDifficulty.append(atg.getDifficulty(), atg);
    }
    
    private void initTotalGoals(Resources resources) {
        // Six goals with targets of 1000, 2000, 3000, 4000, 5000 and 5969 fully learned words.
        // updateGoals and updateTotals feed the same count to all of them.
        totalGoals = new ArrayList<TotalGoal>(6);
        
        TotalGoal tg = new TotalGoal(resources.getString(2131296663));
        tg.setProgress(0, 1000);
        addTotalGoal(tg);
        
        tg = new TotalGoal(resources.getString(2131296664));
        tg.setProgress(0, 2000);
        addTotalGoal(tg);
        
        tg = new TotalGoal(resources.getString(2131296665));
        tg.setProgress(0, 3000);
        addTotalGoal(tg);
        
        tg = new TotalGoal(resources.getString(2131296666));
        tg.setProgress(0, 4000);
        addTotalGoal(tg);
        
        tg = new TotalGoal(resources.getString(2131296667));
        tg.setProgress(0, 5000);
        addTotalGoal(tg);
        
        tg = new TotalGoal(resources.getString(2131296669));
        tg.setProgress(0, 5969);
        addTotalGoal(tg);
    }
    
    private void addTotalGoal(TotalGoal tg) {
        totalGoals.add(tg);
        goalsById.put(tg.getAchievementId(), tg);
    }
    
    private void initCategoryGoals(Resources resources) {
        // Fifteen categories with three difficulties each give the forty-five goals sized for
        // here.
        categoryGoals = new ArrayList<CategoryGoal>(45);
        categoryGoalsByCategory = new SparseArray<SparseArray<CategoryGoal>>(45);

        // Number of game types, not counting GAMETYPE_INVALID.
        int baseGames = GameType.values().length - 1;
        
        // Each target is a per-category factor times the number of valid game types. For example,
        // if GameType held five values including GAMETYPE_INVALID, baseGames would be 4, and
        // category 8's target would be 11 * 4 = 44.
        CategoryGoal cg = new CategoryGoal(resources.getString(2131296694));
        cg.setDifficulty(1);
        cg.setCategory(8);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296695));
        cg.setDifficulty(2);
        cg.setCategory(8);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296693));
        cg.setDifficulty(3);
        cg.setCategory(8);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296671));
        cg.setDifficulty(1);
        cg.setCategory(21);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296672));
        cg.setDifficulty(2);
        cg.setCategory(21);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296670));
        cg.setDifficulty(3);
        cg.setCategory(21);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296684));
        cg.setDifficulty(1);
        cg.setCategory(28);
        cg.setProgress(0, 8 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296685));
        cg.setDifficulty(2);
        cg.setCategory(28);
        cg.setProgress(0, 8 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296683));
        cg.setDifficulty(3);
        cg.setCategory(28);
        cg.setProgress(0, 8 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296687));
        cg.setDifficulty(1);
        cg.setCategory(39);
        cg.setProgress(0, 17 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296688));
        cg.setDifficulty(2);
        cg.setCategory(39);
        cg.setProgress(0, 17 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296686));
        cg.setDifficulty(3);
        cg.setCategory(39);
        cg.setProgress(0, 17 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296700));
        cg.setDifficulty(1);
        cg.setCategory(58);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296701));
        cg.setDifficulty(2);
        cg.setCategory(58);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296699));
        cg.setDifficulty(3);
        cg.setCategory(58);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296703));
        cg.setDifficulty(1);
        cg.setCategory(63);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296704));
        cg.setDifficulty(2);
        cg.setCategory(63);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296702));
        cg.setDifficulty(3);
        cg.setCategory(63);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296681));
        cg.setDifficulty(1);
        cg.setCategory(72);
        cg.setProgress(0, 12 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296682));
        cg.setDifficulty(2);
        cg.setCategory(72);
        cg.setProgress(0, 12 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296680));
        cg.setDifficulty(3);
        cg.setCategory(72);
        cg.setProgress(0, 12 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296675));
        cg.setDifficulty(1);
        cg.setCategory(85);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296676));
        cg.setDifficulty(2);
        cg.setCategory(85);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296674));
        cg.setDifficulty(3);
        cg.setCategory(85);
        cg.setProgress(0, 6 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296709));
        cg.setDifficulty(1);
        cg.setCategory(92);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296710));
        cg.setDifficulty(2);
        cg.setCategory(92);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296708));
        cg.setDifficulty(3);
        cg.setCategory(92);
        cg.setProgress(0, 4 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296715));
        cg.setDifficulty(1);
        cg.setCategory(97);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296716));
        cg.setDifficulty(2);
        cg.setCategory(97);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296714));
        cg.setDifficulty(3);
        cg.setCategory(97);
        cg.setProgress(0, 7 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296712));
        cg.setDifficulty(1);
        cg.setCategory(105);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296713));
        cg.setDifficulty(2);
        cg.setCategory(105);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296711));
        cg.setDifficulty(3);
        cg.setCategory(105);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296706));
        cg.setDifficulty(1);
        cg.setCategory(116);
        cg.setProgress(0, 18 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296707));
        cg.setDifficulty(2);
        cg.setCategory(116);
        cg.setProgress(0, 18 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296705));
        cg.setDifficulty(3);
        cg.setCategory(116);
        cg.setProgress(0, 18 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296691));
        cg.setDifficulty(1);
        cg.setCategory(135);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296692));
        cg.setDifficulty(2);
        cg.setCategory(135);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296690));
        cg.setDifficulty(3);
        cg.setCategory(135);
        cg.setProgress(0, 11 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296678));
        cg.setDifficulty(1);
        cg.setCategory(147);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296679));
        cg.setDifficulty(2);
        cg.setCategory(147);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296677));
        cg.setDifficulty(3);
        cg.setCategory(147);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296697));
        cg.setDifficulty(1);
        cg.setCategory(158);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296698));
        cg.setDifficulty(2);
        cg.setCategory(158);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
        
        cg = new CategoryGoal(resources.getString(2131296696));
        cg.setDifficulty(3);
        cg.setCategory(158);
        cg.setProgress(0, 10 * baseGames);
        addCategoryGoal(cg);
    }

    private void addCategoryGoal(CategoryGoal cg) {
        categoryGoals.add(cg);
        // Every category goal is also reachable by its achievement id, so snapshot entries can
        // restore its state.
        goalsById.put(cg.getAchievementId(), cg);
        
        // The first goal of each category creates that category's inner difficulty array.
        // Categories are added in increasing order, so append always adds at the end.
        if (categoryGoalsByCategory.get(cg.getCategory(), null) == null) {
            categoryGoalsByCategory.append(cg.getCategory(), new SparseArray<CategoryGoal>(3));
        }
        
        // Inside a category, goals are keyed by difficulty. updateGoals and recordGameProgress
        // look them up this way.
        categoryGoalsByCategory.get(cg.getCategory()).append(cg.getDifficulty(), cg);
    }

}
