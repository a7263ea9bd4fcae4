// Stand-in for Play services' Plus API holder (com.google.android.gms.plus.Plus):
// AccountApi.getAccountName(client) gives the signed-in account's name, here the local player's.
package com.google.android.gms.plus;

import unnamed.GamesApiClient;

public final class Plus {
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        /** Account name of the signed-in player. */
        public String getAccountName(GamesApiClient client) {
            client.checkConnected();
            return client.store.getPlayer();
        }
    }
}
