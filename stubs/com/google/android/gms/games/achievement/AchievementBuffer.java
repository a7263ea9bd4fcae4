// Stand-in for Play services' com.google.android.gms.games.achievement.AchievementBuffer: the
// achievements a load returned.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
    private List<? extends Achievement> items;

    AchievementBuffer(List<? extends Achievement> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /** The achievement at a position. */
    public Achievement get(int position) {
        return items.get(position);
    }

    public void release() {
        items = null;
    }
}
