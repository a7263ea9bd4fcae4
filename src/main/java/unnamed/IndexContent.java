package unnamed;

/**
 * The kinds of content the index serves.
 */
public final class IndexContent {

    /**
     * Sounds come from the main containers, images from the patch containers.
     */
    public enum SearchType {
        ST_SOUND(ExpansionConstants.MAIN_TYPE, ".mp3"),
        ST_IMAGE(ExpansionConstants.PATCH_TYPE, ".jpg");

        final String expId;
        final String extension;

        SearchType(String expId, String extension) {
            this.expId = expId;
            this.extension = extension;
        }
    }

    private IndexContent() {
    }
}
