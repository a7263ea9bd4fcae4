package unnamed;

import java.util.EnumSet;
import java.util.Set;

import unnamed.ExpansionConstants.GameType;

/**
 * Local progress of one Play Games achievement. Progress is a current value toward a target
 * value; Play Games keeps it as percent steps (0 to 100), and getReportedPercent is the percent it
 * already has, so only the growth is sent.
 */
public abstract class AchievementGoal {
    private final String achievementId;
    private boolean unlocked;
    private int reportedPercent;
    private int difficulty;

    public AchievementGoal(String achievementId) {
        this.achievementId = achievementId;
        this.unlocked = false;
        this.reportedPercent = 0;
        this.difficulty = 0;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public void unlock() {
        unlocked = true;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Unlocked, or the current value has reached the target.
     */
    public boolean isCompleted() {
        return unlocked || getCurrentValue() >= getTargetValue();
    }

    /**
     * Every goal with a target is reported step by step.
     */
    public boolean isIncremental() {
        return getTargetValue() > 0;
    }

    /**
     * Takes the steps Play Games has, of max: they become the reported percent, and all the steps
     * mean the achievement is unlocked there. For example 30 of 100 gives 30.
     */
    public void applySteps(int steps, int max) {
        if (max <= 0) {
            return;
        }
        reportedPercent = Math.max(0, Math.min(100, (int) (steps * 100L / max)));
        if (steps >= max) {
            unlock();
        }
    }

    public int getReportedPercent() {
        return reportedPercent;
    }

    public abstract int getCurrentValue();

    public abstract int getTargetValue();

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * A goal counted in units: learned words or practices.
     */
    abstract static class CountGoal extends AchievementGoal {
        private int currentValue;
        private int targetValue;

        CountGoal(String achievementId) {
            super(achievementId);
        }

        public void setProgress(int currentValue, int targetValue) {
            this.currentValue = currentValue;
            this.targetValue = targetValue;
        }

        public void addProgress(int value) {
            currentValue += value;
        }

        @Override
        public int getCurrentValue() {
            return currentValue;
        }

        @Override
        public int getTargetValue() {
            return targetValue;
        }
    }

    /**
     * Words learned in every game type, of a total.
     */
    public static class TotalGoal extends CountGoal {
        public TotalGoal(String achievementId) {
            super(achievementId);
        }
    }

    /**
     * Practices of a category's words at one difficulty.
     */
    public static class CategoryGoal extends CountGoal {
        private int category;

        public CategoryGoal(String achievementId) {
            super(achievementId);
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }
    }

    /**
     * Every game type played at one difficulty: the value is the number of game types seen.
     */
    public static class GameTypeGoal extends AchievementGoal {
        private final Set<GameType> gameTypes = EnumSet.noneOf(GameType.class);

        public GameTypeGoal(String achievementId) {
            super(achievementId);
        }

        public boolean hasGameType(GameType gameType) {
            return gameTypes.contains(gameType);
        }

        public void addGameType(GameType gameType) {
            if (gameType != GameType.GAMETYPE_INVALID) {
                gameTypes.add(gameType);
            }
        }

        @Override
        public int getCurrentValue() {
            return gameTypes.size();
        }

        /**
         * All game types but GAMETYPE_INVALID.
         */
        @Override
        public int getTargetValue() {
            return GameType.values().length - 1;
        }
    }
}
