// Stand-in for Play services' Games entry point (com.google.android.gms.games.Games): the options
// (GamesOptions), the popup view, the achievements API and the snapshots API, served by the local
// games store.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

import unnamed.GamesApiClient;

public final class Games {
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    public static void setViewForPopups(GamesApiClient client, View view) {
        client.popupView = view;
    }

    public static final class GamesOptions {
        final boolean showConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean showConnectingPopup) {
                this.showConnectingPopup = showConnectingPopup;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions(showConnectingPopup);
            }
        }
    }
}
