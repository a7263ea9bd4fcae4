/*
 * Shows one level of words as a horizontal RecyclerView strip laid out by ItemWidthLayoutManager,
 * with a background that moves as the strip scrolls. Words come from the game database. The
 * selected word and its checked state are read from and written to the event logger, and the
 * parent fragment is told through Callback when the central word changes or an item is checked.
 * Setup runs in order: onCreate reads the arguments from newInstance, onCreateView builds views
 * only when the database content is ready, and setupRecycler wires the adapter and layout manager.
 * Most public methods return early while the recycler or adapter is null.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.funeasylearn.base.ui.ISRecyclerView;
import com.funeasylearn.base.ui.components.ISImageView;
import com.funeasylearn.base.ui.components.LoopImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LoopPageFragment extends Fragment implements ISRecyclerView.ScrollCallback, LevelAdapter.LevelAdapterListener {
    private int parentId;
    private LevelAdapter adapter;
    private LoopImageView background;
    private WeakReference<GameDataSource> controllerRef;
    private WeakReference<Callback> listenerRef;
    private ItemWidthLayoutManager layoutManager;
    private ISRecyclerView recycler;
    private Handler handler;
    /**
     * lastReported is the central position onScrolled last saw; depth selects which words
     * loadItems fetches.
     */
    private int index, lastReported, depth;
    private GameDataSource.Level level;
    private boolean animate;
    private String fragmentTag = "isf";
    /**
     * lastCentral is the position setCentralItem last set, consumed by onItemChecked.
     * rangeStart..rangeEnd is a window of positions whose centering is not reported during a page
     * change, with -1 when there is none. columns is the number of items per screen.
     */
    private int lastCentral, rangeStart, rangeEnd, columns;
    /**
     * True for right-to-left layouts, in which loadItems reverses the word list.
     */
    private boolean reversed;

    /**
     * The level is stored as its ordinal and decoded with Level.values() in onCreate and onAttach,
     * so reordering the enum changes what saved arguments mean.
     */
    public static LoopPageFragment newInstance(int parentId, int depth, GameDataSource.Level level, boolean animate) {
        LoopPageFragment fragment = new LoopPageFragment();
        Bundle args = fragment.getArguments();
        {
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putInt("parent", parentId);
            args.putInt("depth", depth);
            args.putInt("type", level.ordinal());
            args.putBoolean("animate", animate);
        }
        return fragment;
    }

    /**
     * Gives five items per screen in landscape and three in portrait. This count sets the item
     * width, the view cache size and the offsets used for page changes and random jumps.
     */
    public static int getColumns(Context context) {
        return AppUtils.isLandscape(context) ? 5 : 3;
    }

    public void refresh() {
        if (recycler == null)
            return;

        // Level IS_L3 reloads its word list. Other levels keep their items, re-center the current
        // item without animation, and then redraw.
        if (level == GameDataSource.Level.IS_L3)
            adapter.setItems(loadItems());
        else {
            recycler.setCurrentCentralItem(recycler.getCurrentCentralItem(), false);
            recycler.refreshItems();
        }
    }

    public boolean syncCentralItem() {
        if (recycler == null)
            return false;
        // The logger holds the selected word and checked state per level, and the visible strip is
        // compared against them.
        int wordId = AppGlobal.getInstance().getEventLogger().getSelectedWordId(level, parentId);
        boolean learned = AppGlobal.getInstance().getEventLogger().isChecked(level);
        int targetPosition = recycler.findPositionOfWord(wordId);

        // A word id of Integer.MIN_VALUE is treated as no selection, so nothing is synced.
        if (wordId == Integer.MIN_VALUE)
            return false;

        boolean updateLearned = adapter.isCentralItemChecked() != learned;
        boolean updatePosition = targetPosition != recycler.getCurrentCentralItem();

        // Two positions holding the same word id do not count as a move, so the strip is not
        // scrolled to another copy of the word already centered.
        if (updatePosition) {
            WordEntry target = adapter.getItem(targetPosition);
            WordEntry current = adapter.getItem(recycler.getCurrentCentralItem());

            if (target != null && current != null)
                updatePosition = target.wordId != current.wordId;
        }

        // The recycler only receives a pending word and checked state here. Returns true when
        // either one differed.
        if (updatePosition || updateLearned) {
            recycler.setPendingPositionWordId(wordId);
            recycler.setCentralItemChecked(learned);
            return true;
        }

        return false;
    }

    public void setParentId(int parentId, LevelAdapter.ChangeDirection direction, boolean instant) {
        // The same id does nothing. When the change is instant, or before the adapter exists, only
        // the id and its argument are updated, so later loads use the new parent.
        if (this.parentId != parentId) {
            this.parentId = parentId;
            getArguments().putInt("parent", this.parentId);

            if (!instant && adapter != null) {
                switch (level) {
                    case IS_L1:
                        adapter.setItems(loadItems());
                        break;
                    case IS_L2:
                        // IS_L2 loads all words, because loadItems passes parent 0. It keeps the
                        // selected word if that word is in the new group, and otherwise takes the
                        // group's first word.
                        List<WordEntry> items = loadItems();
                        int wordId = AppGlobal.getInstance().getEventLogger().getSelectedWordId(level, parentId);
                        WordEntry parent = WordEntry.WordListUtils.findById(items, wordId);

                        //current word is no longer in current page
                        if (parent == null || parent.group != parentId)
                            wordId = WordEntry.WordListUtils.filterByGroup(items, parentId).get(0).wordId;


                        // With an unchanged direction, the word currently in the middle stays
                        // centered; if it can't be found, the chosen word is centered instead,
                        // with no animation.
                        if (direction == LevelAdapter.ChangeDirection.CD_UNCHANGED) {
                            parent = adapter.getItem(recycler.getCurrentCentralItem());
                            int newCentral = parent != null ? recycler.findPositionOfWord(parent.wordId) : Integer.MIN_VALUE;

                            if (newCentral == Integer.MIN_VALUE)
                                newCentral = recycler.findPositionOfWord(wordId);

                            if (newCentral != Integer.MIN_VALUE) {
                                adapter.setCentralPosition(newCentral);
                                recycler.setCurrentCentralItem(newCentral, false);
                            }

                            break;
                        }

                        boolean fromEnd = direction == LevelAdapter.ChangeDirection.CD_FROM_END;

                        int currentItem = recycler.getCurrentCentralItem();
                        final int target = recycler.findPositionOfWord(wordId);
                        boolean moved = target != currentItem;

                        final ISRecyclerView rv = recycler;
                        final LoopImageView bg = background;
                        final int cols = columns;

                        // A page change jumps without animation to columns positions before the
                        // target when coming from the end, or after it otherwise, and the posted
                        // task then animates back to the target. With columns 3, target 30 and
                        // CD_FROM_END it jumps to 27 and scrolls to 30. The window 27..30 keeps
                        // onScrolled from reporting the items passed on the way.
                        if (moved) {
                            if (fromEnd) {
                                rangeStart = target - columns;
                                rangeEnd = target;

                            } else {
                                rangeStart = target;
                                rangeEnd = target + columns;
                            }

                            rv.setCurrentCentralItem(target + (fromEnd ? -columns : columns), false);

                            // Runs on a later main-thread message, using the recycler, background
                            // and column count captured above.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bg != null)
                                        bg.align(cols, false);
                                    if (rv != null)
                                        rv.setCurrentCentralItem(target, true);
                                }
                            });
                        }

                        break;
                    // IS_L3 keeps its items and gives the adapter the new parent before redrawing.
                    case IS_L3:
                        adapter.setParent(parentId);
                        recycler.refreshItems();
                        break;
                }
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;

        if (adapter != null)
            adapter.setIndex(index);
    }

    public void scrollToIndex(int index, boolean checked) {
        if (recycler == null)
            return;

        // index is looked up as a word id, and a position of Integer.MIN_VALUE means the word is
        // not there, so nothing happens.
        int position = recycler.findPositionOfWord(index);
        if (position != Integer.MIN_VALUE)
            setCentralItem(position, checked, true);
    }

    public WordEntry scrollToRandom(boolean checked) {
        if (adapter == null || recycler == null)
            return null;

        Random rand = new Random();
        // The direction is random: an even nextInt gives +1 and any other gives -1.
        int mult = rand.nextInt() % 2 == 0 ? 1 : -1;
        int current = recycler.getCurrentCentralItem();
        // The offset ranges from 2*columns to 5*columns-1, so with columns 3 it is 6 to 14. From
        // position 50, going back by 10 lands on 40, which setCentralItem centers while it stores
        // the checked state.
        int position = columns * 2 + rand.nextInt(columns * 3);
        position = current + position * mult;

        setCentralItem(position, checked, true);
        return adapter.getItem(position);
    }

    public boolean isSettled() {
        // Before the views exist, the logged checked state answers instead of the adapter.
        return adapter != null ? adapter.isCentralItemChecked() : AppGlobal.getInstance().getEventLogger().isChecked(level);
    }

    public WordEntry getCurrentItem() {
        // Only a checked central item counts; otherwise the result is null.
        if (adapter != null && adapter.isCentralItemChecked()) {
            int position = recycler.getCurrentCentralItem();
            return adapter.getItem(position);
        }

        return null;
    }

    public void recenter() {
        if (recycler != null)
            recycler.recenter();
    }

    public void clearData() {
        // Drops the data source and the listener so later callbacks reach neither, and empties the
        // adapter.
        controllerRef = null;
        listenerRef = null;
        adapter.setItems(new ArrayList<WordEntry>());
    }

    //<editor-fold desc="Fragment CallBacks">
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The parent fragment is cast to Callback and told about this fragment, with the level
            // decoded from the arguments.
            listenerRef = new WeakReference<>((Callback) getParentFragment());
        } catch (ClassCastException cEx) {

        }

        listenerRef.get().onFragmentAttached(this, GameDataSource.Level.values()[getArguments().getInt("type")]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        parentId = args.getInt("parent");
        depth = args.getInt("depth");
        level = GameDataSource.Level.values()[args.getInt("type")];
        // The entry animation is kept only on first creation, never after a state restore.
        animate = args.getBoolean("animate", true);
        animate &= savedInstanceState == null;
        index = AppGlobal.getInstance().getDataStore().getSelectedIndex();
        controllerRef = new WeakReference<>(AppGlobal.getInstance().getSessionManager().getGameDatabase());
        lastReported = 0;
        lastCentral = -1;
        rangeStart = rangeEnd = -1;
        handler = new Handler();
        this.fragmentTag = fragmentTag + "-" + level.toString() + "-" + depth + "-" + parentId;
        columns = getColumns(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without ready content no view is built, so recycler stays null and the guarded public
        // methods do nothing.
        if (controllerRef.get() == null || controllerRef.get().getContent() == null || !controllerRef.get().getContent().isReady())
            return null;
        View root = inflater.inflate(R.layout.fragment_is_level, container, false);
        // RTL is read from the inflated root before setupRecycler loads items, because loadItems
        // reverses lists according to it.
        reversed = AppUtils.isViewRtl(root);
        {
            background = root.findViewById(R.id.background);
            updateBackground();
            recycler = root.findViewById(R.id.is_list);
            // Caches four screens' worth of item views.
            recycler.setItemViewCacheSize(columns * 4);
            setupRecycler();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removes posted item-change notifications so they cannot reach the parent after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //</editor-fold>

    //<editor-fold desc="ISRecyclerView CallBacks">
    private void setupRecycler() {
        recycler.setHasFixedSize(true);
        recycler.setScrollCallback(this);

        {
            // The pending word and checked state are handed over before the adapter and layout
            // manager are set. Level IS_L1 always starts checked.
            int wordId = AppGlobal.getInstance().getEventLogger().getSelectedWordId(level, parentId);
            boolean checked = AppGlobal.getInstance().getEventLogger().isChecked(level);

            checked = level == GameDataSource.Level.IS_L1 || checked;

            recycler.setPendingPositionWordId(wordId);
            recycler.setCentralItemChecked(checked);
        }

        adapter = new LevelAdapter(getActivity(), this, level);
        layoutManager = new ItemWidthLayoutManager(getActivity(), columns);
        adapter.setItems(loadItems());
        adapter.setIndex(index);

        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemChecked(int position, final WordEntry word, final boolean checked, final LevelAdapter.ChangeDirection direction) {
        // Fall back to the word's own position
        if (position == Integer.MIN_VALUE && word != null) {
            position = recycler.findPositionOfWord(word.wordId);
            if (position == Integer.MIN_VALUE)
                return;
        }

        // Only a real word notifies. Any direction other than CD_UNCHANGED animates to the word
        // and stores it in the logger, and the checked state is stored in every case.
        if (word != null) {
            if (direction != LevelAdapter.ChangeDirection.CD_UNCHANGED) {
                recycler.setCurrentCentralItem(position, true);
                AppGlobal.getInstance().getEventLogger().setSelectedWordId(level, parentId, word.wordId);
            }

            AppGlobal.getInstance().getEventLogger().setChecked(level, checked);

            // centered is true when this check follows setCentralItem on the same position.
            // lastCentral is reset so it counts only once.
            final boolean centered = position == lastCentral;
            lastCentral = -1;

            // The listener runs on a later message, and only if it is still reachable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onItemChanged(level, word, checked, direction, centered);
                }
            });
        }
    }

    @Override
    public void onImageBind(ISImageView view, int wordId) {
        // Fetches the game database again if the weak reference was cleared. If it is still
        // unavailable, no image is loaded.
        if (controllerRef == null || controllerRef.get() == null)
            controllerRef = new WeakReference<>(AppGlobal.getInstance().getSessionManager().getGameDatabase());

        if (controllerRef == null || controllerRef.get() == null)
            return;

        // The word id tag lets the view be matched to its image.
        view.setTag(wordId);
        controllerRef.get().getContent().loadImage(wordId, view);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The background moves by the same distance as the scroll, in the opposite direction.
        background.shift(-dx);

        // Nothing is reported while the adapter is busy, and lastReported is not updated then.
        if (adapter.isBusy())
            return;

        int currentCenter = recycler.getCurrentCentralItem();

        if (currentCenter != lastReported) {
            lastReported = currentCenter;

            // Positions inside the page-change window are recorded but not reported.
            if (currentCenter >= rangeStart && currentCenter <= rangeEnd)
                return;

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLevelSelected(level, adapter.getItem(currentCenter));
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        // When scrolling stops, the background aligns to the column count and the page-change
        // window closes.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (background != null)
                background.align(columns, false);
            rangeStart = rangeEnd = -1;
        }
    }
    //</editor-fold>

    private List<WordEntry> loadItems() {
        ArrayList<WordEntry> items = null;

        if (controllerRef == null || controllerRef.get() == null)
            controllerRef = new WeakReference<>(AppGlobal.getInstance().getSessionManager().getGameDatabase());

        if (controllerRef == null || controllerRef.get() == null)
            return null;

        int parent = parentId;

        // IS_L2 fetches with parent 0 instead of parentId; other levels fetch the current parent's
        // words at this depth.
        if (level == GameDataSource.Level.IS_L2)
            parent = 0;

        // The result is copied into a new list, so reversing it for RTL does not change the order
        // of the source list.
        items = new ArrayList<>(controllerRef.get().getContent().getWords(parent, depth));

        if (reversed && items != null)
            Collections.reverse(items);
        return items;
    }

    private void updateBackground() {
        int resId = 0;
        switch (level) {
            case IS_L1:
                resId = R.drawable.bground_numbers;
                break;
            case IS_L2:
                resId = R.drawable.bground_arrows;
                break;
            case IS_L3:
                resId = R.drawable.bground_rectangles;
                break;
        }

        background.setImageResource(resId);
    }

    private void setCentralItem(int position, boolean checked, boolean animate) {
        // Records the selection in the logger before moving. It also remembers the position so
        // that a following onItemChecked on it reports centered.
        WordEntry word = adapter.getItem(position);
        AppGlobal.getInstance().getEventLogger().setSelectedWordId(level, parentId, word.wordId);
        AppGlobal.getInstance().getEventLogger().setChecked(level, checked);

        lastCentral = position;
        recycler.setCurrentCentralItem(position, animate);

        adapter.setCentralItemChecked(checked);
    }

    /**
     * The parent fragment implements this. onLevelSelected fires on central changes outside a page
     * change, onItemChanged after a check, and onFragmentAttached from onAttach.
     */
    public interface Callback {
        void onLevelSelected(GameDataSource.Level level, WordEntry word);

        void onItemChanged(GameDataSource.Level level, WordEntry word, boolean checked, LevelAdapter.ChangeDirection direction, boolean centered);

        void onFragmentAttached(LoopPageFragment fragment, GameDataSource.Level level);
    }
}
