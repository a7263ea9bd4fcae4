package unnamed;

/** One step of a block circuit: transforms a block from input to output (or state it holds). */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
