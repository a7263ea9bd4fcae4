// Stand-in for Play services' Plus API holder (obfuscated dzj): f.b(client) gives the signed-in
// account's name, here the local player's.
package unnamed;

public final class dzj {
    public static final Accounts f = new Accounts();

    private dzj() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        /** Account name of the signed-in player. */
        public String b(GamesApiClient client) {
            client.checkConnected();
            return client.store.getPlayer();
        }
    }
}
