package unnamed;

/**
 * Holder of the callback that is handed to the indexing of the downloaded packs.
 */
public final class PackIndexing {

    /**
     * Passed through IndexBuilder.startIndexing to each IndexSource; no member is called on it.
     */
    public interface IndexCallback {
    }

    private PackIndexing() {
    }
}
