/*
 * Keeps weakly held game pages by index for one game type at a time; reading or storing a page of
 * a different type first drops every page of the old type.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

import unnamed.ExpansionConstants.GameType;

public class GameCache {

    /**
     * Weak references let pages be garbage-collected. A collected page reads as null from
     * getPage() but still counts in countPages().
     */
    private final SparseArray<WeakReference<GameFragment<?>>> entries;

    private GameType gameType;



    public GameCache() {
        this.entries = new SparseArray<>();

        this.gameType = GameType.GAMETYPE_INVALID;
    }


    public GameFragment<?> getPage(GameType gameType, int index) {
        GameFragment<?> result = null;

        // A type change, or the initial invalid state, empties the cache and returns null, so the
        // caller must build the page itself.
        if (this.gameType == GameType.GAMETYPE_INVALID || this.gameType != gameType) {
            this.gameType = gameType;
            entries.clear();
        } else {
            if (entries.get(index) != null) {
                result = entries.get(index).get();
            }
        }

        return result;
    }


    public void putPage(GameType gameType, int index, GameFragment<?> fragment) {
        if (this.gameType == GameType.GAMETYPE_INVALID || this.gameType != gameType) {
            this.gameType = gameType;
            entries.clear();
        }

        // SparseArray.append replaces an existing entry that has the same index.
        entries.append(index, new WeakReference<>(fragment));
    }


    public int countPages(GameType type) {
        int result = 0;

        if (this.gameType == type) {
            result = entries.size();
        }

        return result;
    }

    public void clear() {
        entries.clear();

        gameType = GameType.GAMETYPE_INVALID;
    }

}
