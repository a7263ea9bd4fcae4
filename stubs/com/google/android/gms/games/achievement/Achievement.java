// Stand-in for Play services' com.google.android.gms.games.achievement.Achievement (obfuscated
// accessors as the app calls them).
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int TYPE_INCREMENTAL = 1;

    /** Achievement id. */
    String b();

    /** State. */
    int k();

    /** Type. */
    int c();

    /** Current steps of an incremental achievement. */
    int l();
}
