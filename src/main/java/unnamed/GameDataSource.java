package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.funeasylearn.base.ui.components.ISImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lesson tree of the word database, read once when the source is made: the root (gameId) at
 * depth 0, the categories at depth 1, their lessons at depth 2 and the lessons' words at depth 3.
 * Depths are counted from the root, so getWords(node, 2) gives the lessons under node.
 */
public class GameDataSource {
    /**
     * The three lists of the main screen, top to bottom.
     */
    public enum Level { IS_L1, IS_L2, IS_L3 }

    private final GameData data;

    public GameDataSource(Context context, int gameId, IndexBuilder store) {
        data = new GameData(context, gameId, store);
    }

    public void close() {
        data.ready = false;
    }

    public GameData getGameData() {
        return data;
    }

    public GameData getLessonIndex() {
        return data;
    }

    public GameData getWordTree() {
        return data;
    }

    public GameData getContent() {
        return data;
    }

    public GameData getSource() {
        return data;
    }

    public static class GameData {
        private final IndexBuilder store;
        private final SparseArray<WordEntry> nodes = new SparseArray<>();
        private final SparseArray<List<WordEntry>> children = new SparseArray<>();
        private final SparseIntArray depths = new SparseIntArray();
        private boolean ready;

        GameData(Context context, int rootId, IndexBuilder store) {
            this.store = store;
            WordDatabase db = WordDatabase.getInstance(context);
            try {
                db.open();
                try {
                    load(db, rootId, 0);
                } finally {
                    db.close();
                }
                ready = true;
            } catch (Exception e) {
                AnalyticsTracker.logException(e, false);
            }
        }

        private void load(WordDatabase db, int parentId, int depth) {
            depths.put(parentId, depth);
            List<WordEntry> list = db.getChildNodes(parentId);
            children.put(parentId, list);
            for (WordEntry entry : list) {
                nodes.put(entry.wordId, entry);
                load(db, entry.wordId, depth + 1);
            }
        }

        /**
         * True once the tree is read.
         */
        public boolean isReady() {
            return ready;
        }

        /**
         * The nodes under node at the given depth (counted from the root), in tree order;
         * shuffled gives them in random order.
         */
        public List<WordEntry> getWords(int node, int depth, boolean shuffled) {
            List<WordEntry> result = new ArrayList<>();
            collect(node, depth, result);
            if (shuffled) {
                Collections.shuffle(result);
            }
            return result;
        }

        public List<WordEntry> getWords(int node, int depth) {
            return getWords(node, depth, false);
        }

        public List<WordEntry> getWordEntries(int node, int depth) {
            return getWords(node, depth, false);
        }

        public List<WordEntry> getChildren(int node, int depth, boolean shuffled) {
            return getWords(node, depth, shuffled);
        }

        private void collect(int node, int depth, List<WordEntry> result) {
            List<WordEntry> list = children.get(node);
            if (list == null || depths.get(node, -1) >= depth) {
                return;
            }
            for (WordEntry entry : list) {
                if (depths.get(node) + 1 == depth) {
                    result.add(entry);
                } else {
                    collect(entry.wordId, depth, result);
                }
            }
        }

        /**
         * The category (the depth-1 node) that holds the node, or -1 for a node outside the tree.
         */
        public int getCategory(int id) {
            WordEntry entry = nodes.get(id);
            while (entry != null && depths.get(entry.group, -1) > 0) {
                entry = nodes.get(entry.group);
            }
            return entry == null ? -1 : entry.wordId;
        }

        /**
         * The node with the id, or null.
         */
        public WordEntry getNode(int id) {
            return nodes.get(id);
        }

        /**
         * Reads the image of the id in the background and shows it in the view, unless the view
         * was meanwhile tagged for another image.
         */
        public void loadImage(int imageId, ISImageView view) {
            new ImageTask(store, view).execute(imageId);
        }
    }

    static final class ImageTask extends BackgroundTask<Integer, Integer, Bitmap> {
        private final IndexBuilder store;
        private final WeakReference<ISImageView> viewRef;
        private int imageId;

        ImageTask(IndexBuilder store, ISImageView view) {
            this.store = store;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public Bitmap runInBackground(Integer... ids) throws Exception {
            imageId = ids[0];
            InputStream in = store.getIndex(IndexContent.SearchType.ST_IMAGE).openStream(imageId);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }

        @Override
        public void onResult(Bitmap bitmap) {
            super.onResult(bitmap);
            ISImageView view = viewRef.get();
            if (bitmap != null && view != null && Integer.valueOf(imageId).equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }

        @Override
        public void handleException(Exception e) {
            super.handleException(e);
            AnalyticsTracker.logException(e, false);
        }
    }
}
