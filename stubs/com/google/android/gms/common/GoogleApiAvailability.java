// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability: the local games
// stand-in is always there, so it answers 0 (SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

import unnamed.GamesStatus;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return GamesStatus.SUCCESS;
    }
}
