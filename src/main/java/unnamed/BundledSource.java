package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack shipped in the app: the raw resources exp_main (sounds) and exp_patch (images).
 */
public class BundledSource extends IndexSource {

    public BundledSource(int version) {
        super(null, version);
    }

    @Override
    List<ExpansionSourceFactory> createFactories(Context context) {
        List<ExpansionSourceFactory> factories = new ArrayList<>();
        factories.add(new RawResourceFileProvider.RawResourceFactory(version));
        return factories;
    }
}
