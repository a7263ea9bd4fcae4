package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content of one data version: per content type, the containers of its packs, searched in
 * order. This class reads the downloaded packs of version 2 or 3 (the version's patch pack before
 * its data pack); NamedIndexSource and BundledSource read other packs.
 */
public class IndexSource extends IndexReader {
    private final PackIndexing.IndexCallback callback;
    final int version;
    private final Map<IndexContent.SearchType, IndexReader> readers = new ConcurrentHashMap<>();

    public IndexSource(PackIndexing.IndexCallback callback, int version) {
        this.callback = callback;
        this.version = version;
    }

    /**
     * The packs of this source, the first one winning for an id present in several.
     */
    List<ExpansionSourceFactory> createFactories(Context context) {
        File[] folders = getFolders(context);
        List<ExpansionSourceFactory> factories = new ArrayList<>();
        factories.add(new PackFileSource.FileFactory(findNewest(folders[0], "patch", ".mp3"),
                findNewest(folders[1], "patch", ".jpg"), version));
        factories.add(new PackFileSource.FileFactory(findNewest(folders[0], "data", ".mp3"),
                findNewest(folders[1], "data", ".jpg"), version));
        return factories;
    }

    @Override
    void index(Context context, IndexContent.SearchType type) throws IOException {
        List<IndexReader> containers = new ArrayList<>();
        for (ExpansionSourceFactory factory : createFactories(context)) {
            ExpansionSource source = factory.createSource(context, type.expId);
            if (source != null) containers.add(source);
        }
        readers.put(type, new ReaderList(containers));
    }

    @Override
    IndexReader getReader(IndexContent.SearchType type) {
        return readers.get(type);
    }

    /**
     * Read as one reader, the source serves the entries of every indexed type.
     */
    @Override
    public boolean hasEntry(int id) {
        return new ReaderList(new ArrayList<>(readers.values())).hasEntry(id);
    }

    @Override
    public InputStream openStream(int id) throws IOException {
        return new ReaderList(new ArrayList<>(readers.values())).openStream(id);
    }

    @Override
    public EntryInfo openEntry(int id) throws IOException {
        return new ReaderList(new ArrayList<>(readers.values())).openEntry(id);
    }

    /**
     * The folders of the downloaded sound and image packs, as ExpansionFileChecker keeps them:
     * both on external storage, or both internal when either external one is missing.
     */
    static File[] getFolders(Context context) {
        File main = AppUtils.getExternalFilesDirectory(ExpansionConstants.MAIN_TYPE, context),
                patch = AppUtils.getExternalFilesDirectory(ExpansionConstants.PATCH_TYPE, context);
        if (main == null || patch == null) {
            main = AppUtils.getInternalFilesDirectory(ExpansionConstants.MAIN_TYPE, context);
            patch = AppUtils.getInternalFilesDirectory(ExpansionConstants.PATCH_TYPE, context);
        }
        return new File[]{main, patch};
    }

    /**
     * The file of this version named prefix + version, with the highest "_n" suffix, e.g.
     * "data2_2.mp3" before "data2.mp3"; null when there is none.
     */
    File findNewest(File folder, String prefix, String extension) {
        String[] names = folder != null ? folder.list() : null;
        if (names == null) return null;

        String found = null;
        int foundSuffix = -1;
        for (String name : names) {
            if (!name.matches(prefix + version + "(_\\d+)?" + extension.replace(".", "\\."))) continue;
            int pos = name.lastIndexOf('_');
            int suffix = pos < 0 ? 0 : Integer.parseInt(name.substring(pos + 1, name.length() - extension.length()));
            if (suffix > foundSuffix) {
                found = name;
                foundSuffix = suffix;
            }
        }
        return found != null ? new File(folder, found) : null;
    }

    /**
     * Serves each entry from the first reader that has it.
     */
    static class ReaderList extends IndexReader {
        private final List<IndexReader> parts;

        ReaderList(List<IndexReader> parts) {
            this.parts = parts;
        }

        @Override
        public boolean hasEntry(int id) {
            for (IndexReader part : parts) {
                if (part.hasEntry(id)) return true;
            }
            return false;
        }

        @Override
        public InputStream openStream(int id) throws IOException {
            for (IndexReader part : parts) {
                if (part.hasEntry(id)) return part.openStream(id);
            }
            return null;
        }

        @Override
        public EntryInfo openEntry(int id) throws IOException {
            for (IndexReader part : parts) {
                if (part.hasEntry(id)) return part.openEntry(id);
            }
            return null;
        }
    }
}
