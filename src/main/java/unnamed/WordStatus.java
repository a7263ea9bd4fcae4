/*
 * Holds two fixed ints and a mutable flag, and converts them to and from a three-element JSON
 * array in the order x, y, flag.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class WordStatus {
    private final int x;
    private final int y;
    private boolean flag;

    public WordStatus(int x, int y) {
        this.x = x;
        this.y = y;
        // The two-argument constructor starts with the flag set.
        flag = true;
    }

    public WordStatus(int x, int y, boolean flag) {
        this.x = x;
        this.y = y;
        this.flag = flag;
    }

    public WordStatus(JSONArray wsj) throws JSONException {
        x = wsj.getInt(0);
        y = wsj.getInt(1);
        flag = wsj.getBoolean(2);
    }

    /**
     * Copies the flag from old and returns whether it differed; x and y are neither compared nor
     * changed.
     */
    public boolean updateFlag(WordStatus old) {
        boolean changed = flag != old.isFlagged();
        flag = old.isFlagged();
        return changed;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isFlagged() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        json.put(x);
        json.put(y);
        json.put(flag);
        return json;
    }
}
