package unnamed;

import java.util.List;

/**
 * Letters of the spelling game (WriteWordGame): which letters of a word may be hidden, and how
 * the hidden positions count toward the hints.
 */
public final class LetterUtils {
    private LetterUtils() {
    }

    /**
     * Only letters are hidden; spaces, hyphens, apostrophes and digits stay shown.
     */
    public static boolean isAllowedLetter(char c) {
        return Character.isLetter(c);
    }

    /**
     * Called after a position is added to positions: 1 when the letter there was already hidden
     * at an earlier position (case ignored), so it adds no new letter to the choices, else 0.
     */
    public static int countRepeatedLetters(List<Integer> positions, String word) {
        int last = positions.size() - 1;
        if (last <= 0) {
            return 0;
        }
        char letter = Character.toLowerCase(word.charAt(positions.get(last)));
        for (int i = 0; i < last; i++) {
            if (Character.toLowerCase(word.charAt(positions.get(i))) == letter) {
                return 1;
            }
        }
        return 0;
    }
}
