// Stand-in for Play services' AchievementBuffer: the achievements a load returned.
package unnamed;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private List<? extends Achievement> items;

    AchievementBuffer(List<? extends Achievement> items) {
        this.items = items;
    }

    /** Count. */
    public int b() {
        return items == null ? 0 : items.size();
    }

    /** The achievement at a position. */
    public Achievement b(int position) {
        return items.get(position);
    }

    /** Release. */
    public void c() {
        items = null;
    }
}
