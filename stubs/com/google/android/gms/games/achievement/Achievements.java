// Stand-in for Play services' com.google.android.gms.games.achievement.Achievements, the API that
// Games.Achievements holds (achievements screen, load, unlock, increment), served by the local
// games store; LoadAchievementsResult is the result of a load.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import unnamed.GamesApiClient;
import unnamed.GamesPendingResult;
import unnamed.GamesStatus;

public final class Achievements {
    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    /** Made once, by Games. */
    public Achievements() {
    }

    /** The achievements screen, for startActivityForResult. */
    public Intent getAchievementsIntent(GamesApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_VIEW_ACHIEVEMENTS).putExtra("account", client.store.getPlayer());
    }

    /**
     * forceReload is ignored in this stub, which always reads the local store, whereas Play
     * services uses it to skip its cached data and fetch again.
     */
    public GamesPendingResult<LoadAchievementsResult> load(GamesApiClient client, boolean forceReload) {
        if (!client.isConnected()) {
            return new GamesPendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new GamesStatus(GamesStatus.SIGN_IN_REQUIRED), null));
        }
        return new GamesPendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new GamesStatus(GamesStatus.SUCCESS),
                new AchievementBuffer(client.store.loadAchievements())));
    }

    public void unlock(GamesApiClient client, String id) {
        client.checkConnected();
        client.store.unlock(id);
    }

    public void increment(GamesApiClient client, String id, int steps) {
        client.checkConnected();
        client.store.increment(id, steps);
    }

    public static final class LoadAchievementsResult {
        private final GamesStatus status;
        private AchievementBuffer buffer;

        LoadAchievementsResult(GamesStatus status, AchievementBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public GamesStatus getStatus() {
            return status;
        }

        /** The loaded achievements. */
        public AchievementBuffer getAchievements() {
            return buffer;
        }

        public void release() {
            if (buffer != null) {
                buffer.release();
            }
            buffer = null;
        }
    }
}
