// Stand-in for Play services' com.google.android.gms.games.achievement.Achievement: the accessors
// the app calls.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    int getState();

    int getType();

    /** Current steps of an incremental achievement. */
    int getCurrentSteps();
}
