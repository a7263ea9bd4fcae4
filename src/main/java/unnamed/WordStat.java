package unnamed;

/**
 * A word the user marked as a favourite (a row of FavoriteStats), with the word's level.
 */
public class WordStat {
    public final int wordId;
    public final int difficulty;

    public WordStat(int wordId, int difficulty) {
        this.wordId = wordId;
        this.difficulty = difficulty;
    }

    @Override
    public String toString() {
        return "[" + wordId + "," + difficulty + "]";
    }
}
