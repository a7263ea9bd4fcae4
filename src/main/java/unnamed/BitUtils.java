package unnamed;

/**
 * Bit-field helpers for values that pack several small fields into one int, such as the
 * per-game-type nibbles of LearningState.
 */
public final class BitUtils {
    private BitUtils() {
    }

    /**
     * Replaces the field of mask's width at pos with bits. For example insertBits(0x30, 4, 0xf, 2)
     * gives 0x20.
     */
    public static int insertBits(int value, int pos, int mask, int bits) {
        return (value & ~(mask << pos)) | ((bits & mask) << pos);
    }

    public static int extractBits(int value, int pos, int mask) {
        return (value >>> pos) & mask;
    }

    /**
     * Sets length bits to 1, starting at pos.
     */
    public static int setBits(int value, int pos, int length) {
        return insertBits(value, pos, (1 << length) - 1, -1);
    }

    /**
     * The single bit at pos, 0 or 1.
     */
    public static int getBit(int value, int pos) {
        return extractBits(value, pos, 1);
    }
}
