package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Opens the containers of one pack: its sound container (main) and its image container (patch).
 */
public abstract class ExpansionSourceFactory {
    /**
     * The pack's container files; null for a pack that is not made of files.
     */
    protected final File mainFile, patchFile;
    protected final int version;

    public ExpansionSourceFactory(File mainFile, File patchFile, int version) {
        this.mainFile = mainFile;
        this.patchFile = patchFile;
        this.version = version;
    }

    /**
     * @param expId ExpansionConstants.MAIN_TYPE or PATCH_TYPE
     * @return the container of that type, or null when the pack has none
     */
    public abstract ExpansionSource createSource(Context context, String expId) throws IOException;
}
