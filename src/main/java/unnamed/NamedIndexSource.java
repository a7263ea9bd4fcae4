package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One pack by name: name + version + ".mp3" in the sound folder and ".jpg" in the image folder,
 * where present (e.g. "data1.mp3" and "data1.jpg").
 */
public class NamedIndexSource extends IndexSource {
    private final String name;

    public NamedIndexSource(String name, int version) {
        super(null, version);
        this.name = name;
    }

    @Override
    List<ExpansionSourceFactory> createFactories(Context context) {
        File[] folders = getFolders(context);
        List<ExpansionSourceFactory> factories = new ArrayList<>();
        factories.add(new PackFileSource.FileFactory(new File(folders[0], name + version + ".mp3"),
                new File(folders[1], name + version + ".jpg"), version));
        return factories;
    }
}
