/*
 * Holds one word with some letter positions blanked out and checks the letters typed into those
 * blanks from left to right. typeLetter records a correct letter, and nextExpectedLetter decides
 * the case of the choices getDisplayOptions returns. toHtml rebuilds the word with typed letters
 * coloured and the remaining blanks shown as blankChar. The static helpers pad a choice with
 * spaces for display and read the letter back from a button's text, both depending on
 * isSpacedLocale.
 */
package unnamed;

import android.widget.Button;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods to breakup a string, allow user selections and build back the unfold word.
 */
final class WordSlots {
    private final String word;
    private final String label;
    private final List<Integer> letterPositions;
    private final List<Character> typedLetters;
    private final char blankChar;
    private final int color;
    private List<String> shuffled;
    private WordEntry entry;

    public WordSlots(String value, String label, List<Integer> positions, char blankChar, int color) {
        this.word = value;
        this.label = label;
        this.letterPositions = positions;
        // Sorts the caller's list in place, so blanks are filled from left to right whatever order
        // the positions came in.
        Collections.sort(this.letterPositions);
        this.typedLetters = new ArrayList<Character>();
        this.blankChar = blankChar;
        this.color = color;
        this.entry = null;
    }

    /**
     * Accepts the letter ignoring case but stores the word's own character. Example: "Casa" with
     * positions [0, 2] expects 'C' then 's', and typing 'c' stores 'C'. A wrong letter, or any
     * letter once every blank is filled, returns false and changes nothing.
     */
    public boolean typeLetter(char letter) {
        final int count = typedLetters.size();
        if (count < letterPositions.size()) {
            final char target = word.charAt(letterPositions.get(count));
            if (Character.toLowerCase(letter) == Character.toLowerCase(target)) {
                typedLetters.add(target);
                return true;
            }
        }
        return false;
    }

    public Character nextExpectedLetter() {
        final int count = typedLetters.size();
        // Returns null once every blank has been filled.
        return (count < letterPositions.size()) ? word.charAt(letterPositions.get(count)) : null;
    }

    public int typedCount() {
        return typedLetters.size();
    }

    public void setEntry(WordEntry entry) {
        this.entry = entry;
    }

    public WordEntry getEntry() {
        return entry;
    }

    public void setOptions(List<String> value) {
        // Keeps the caller's list and sorts it in place with a collator for the locale from
        // AppUtils.getPortugueseLocale, so choices appear in that locale's alphabetical order.
        this.shuffled = value;
        final Collator collator = Collator.getInstance(AppUtils.getPortugueseLocale());
        Collections.sort(shuffled, collator);
    }

    public List<String> getDisplayOptions() {
        final Character expected = nextExpectedLetter();
        final Locale loc = AppUtils.getPortugueseLocale();

        List<String> shuffledTemp = null;
        final boolean spacedLocale = "pt".equals("el");
        // When the next expected letter is uppercase, the choices are copied in uppercase for that
        // locale. Otherwise the sorted list itself is returned, so changes to the result also
        // change shuffled.
        if (expected != null && Character.isUpperCase(expected)) {
            shuffledTemp = new ArrayList<String>(shuffled.size());
            for (String s : shuffled) {
                if (!spacedLocale) {
                    shuffledTemp.add(s.toUpperCase(loc));
                } else {
                    boolean success = true;
                    try {
                        Character letter = s.charAt(0);
                        letter = Character.toUpperCase(letter);
                        shuffledTemp.add(String.valueOf(letter));
                    } catch (Exception ex) {
                        success = false;
                    }
                    if (!success)
                        shuffledTemp.add(s.toUpperCase(loc));
                }
            }
        } else {
            shuffledTemp = shuffled;
        }
        return shuffledTemp;
    }

    public boolean isComplete() {
        if (typedLetters.size() != letterPositions.size())
            return false;
        for (int i = 0; i < letterPositions.size(); ++i) {
            final Character left = typedLetters.get(i);
            final char right = word.charAt(letterPositions.get(i));
            if (!left.equals(right))
                return false;
        }
        return true;
    }

    public String toHtml() {
        final StringBuilder sb = new StringBuilder(word);
        // delta is how far the builder has grown past the original word as each letter becomes a
        // font tag. Example: "casa", positions [1, 3], colour 0xff0000 and typed ['a'] give a
        // 30-character tag at index 1, so delta is 29 and the blank goes at 3 + 29 = 32.
        int delta = 0;
        // typedLetters never outnumber letterPositions
        for (int i = 0; i < typedLetters.size(); ++i) {
            final String replacement = "<font color=\"#" + String.format("%06x", color) + "\">" + String.valueOf(typedLetters.get(i)) + "</font>";
            sb.replace(letterPositions.get(i) + delta, letterPositions.get(i) + delta + 1, replacement);
            delta += replacement.length() - 1;
        }
        for (int i = typedLetters.size(); i < letterPositions.size(); ++i) {
            final int position = letterPositions.get(i) + delta;
            sb.setCharAt(position, blankChar);
        }
        // A leading space becomes &nbsp; because HTML rendering drops leading whitespace.
        if (sb.charAt(0) == ' ') {
            sb.replace(0, 1, "&nbsp;");
        }
        return sb.toString();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "{" + word + "," + letterPositions + "," + typedLetters + "," + shuffled + "}";
    }

    static String decorate(String item) {
        return isSpacedLocale() ? " " + item + " " : item;
    }

    public static Character letterOf(Button button) {
        final String item = button.getText().toString();
        // Empty text gives null. In the spaced case, the letter is read at index 1, the middle of
        // a choice padded by decorate, or at the last index for one-character text; otherwise the
        // first character is taken.
        return item.isEmpty() ? null : (isSpacedLocale() ? Character.valueOf(item.charAt(Math.min(item.length() - 1, 1))) : Character.valueOf(item.charAt(0)));
    }

    private static boolean isSpacedLocale() {
        return "pt".equals("th") || (AppGlobal.getInstance().getDataStore().isSpacedEnabled() && "pt".equals("el"));
    }

}
