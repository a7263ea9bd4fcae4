package unnamed;

/**
 * Constants shared by the games and the media packs: the game types and their order, the purchase
 * sources, the pack folders and sizes, and the article prefixes stripped from words.
 */
public final class ExpansionConstants {

    /** Game types; the ordinal is stored (learning-state nibbles, Games.GameType, cloud save). */
    public enum GameType {
        GAMETYPE_INVALID,
        GAMETYPE_VOCABULARY,
        GAMETYPE_LISTEN_WRITE,
        GAMETYPE_CHOOSE_WORD,
        GAMETYPE_WRITE_WORD,
        GAMETYPE_FIND_IMAGE,
        GAMETYPE_LISTEN_CHOOSE,
        GAMETYPE_MATCH_WORDS
    }

    /** Position of each game type in a lesson, read both ways: it is its own inverse. */
    public static final int[] gameOrder = {0, 1, 2, 3, 4, 5, 6, 7};

    /** Where a purchase was started from. */
    public enum PurchaseType { NATIVE_AD, VOCAB_OUR_AD, DIALOG }

    /** Folder of the sound packs (.mp3). */
    public static final String MAIN_TYPE = "main";
    /** Folder of the image packs (.jpg). */
    public static final String PATCH_TYPE = "patch";

    /** Pack sizes in bytes; row = data version 1-3, column = the file's "_n" suffix. */
    public static final int[][] MAIN_TABLE = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    public static final int[][] PATCH_TABLE = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    public static final int[][] DATA_TABLE = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    public static final int[][] DATA_TABLE_ALT = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};

    /** Articles stripped from the front of a word; a prefix that begins with another comes first. */
    public static final String[] PREFIXES = {"umas ", "uma ", "uns ", "um ", "os ", "as ", "o ", "a "};

    private ExpansionConstants() {
    }
}
