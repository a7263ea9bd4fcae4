// Stand-in for Play services' achievement record (the object behind
// com.google.android.gms.games.achievement.Achievement), as the local games store keeps it.
package unnamed;

import com.google.android.gms.games.achievement.Achievement;

final class LocalAchievement implements Achievement {
    static final int STATE_REVEALED = 1;
    static final int TYPE_STANDARD = 0;

    private final String id;
    private final boolean unlocked;
    private final boolean incremental;
    private final int steps;

    LocalAchievement(String id, boolean unlocked, boolean incremental, int steps) {
        this.id = id;
        this.unlocked = unlocked;
        this.incremental = incremental;
        this.steps = steps;
    }

    @Override
    public String getAchievementId() { return id; }

    /** STATE_UNLOCKED or revealed. */
    @Override
    public int getState() { return unlocked ? STATE_UNLOCKED : STATE_REVEALED; }

    /** TYPE_INCREMENTAL or standard. */
    @Override
    public int getType() { return incremental ? TYPE_INCREMENTAL : TYPE_STANDARD; }

    /** The steps reached, of LocalGamesStore.TOTAL_STEPS. */
    @Override
    public int getCurrentSteps() { return steps; }
}
