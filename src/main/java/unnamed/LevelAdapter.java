package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.ISImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Items of one reel of the main screen. The list repeats without end: position p shows item
 * p mod n, and a list starts in the middle of the range, so it scrolls both ways. One position is
 * the central one; the central item can be checked (chosen). The central position changes when
 * the list settles (reported by ISRecyclerView) or when an item is tapped, and every change is
 * reported through onItemChecked.
 */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelHolder> {
    private static final int LOOP_COUNT = Integer.MAX_VALUE;

    /**
     * Side from which the new central item came: from the end means it was after (right of) the
     * old one, so the list moved forward.
     */
    public enum ChangeDirection {
        CD_UNCHANGED,
        CD_FROM_START,
        CD_FROM_END
    }

    public interface LevelAdapterListener {
        void onItemChecked(int position, WordEntry word, boolean checked, ChangeDirection direction);

        /**
         * Asks for the image of the item with this word id.
         */
        void onImageBind(ISImageView view, int wordId);
    }

    private final LayoutInflater inflater;
    private final WeakReference<LevelAdapterListener> listenerRef;
    private final GameDataSource.Level level;
    private List<WordEntry> items;
    private List<WordEntry> visible;
    private int parentId;
    private int index;
    private int centralPosition;
    private boolean centralChecked;
    private boolean busy;
    private RecyclerView recyclerView;

    public LevelAdapter(Context context, LevelAdapterListener listener, GameDataSource.Level level) {
        this.inflater = LayoutInflater.from(context);
        this.listenerRef = new WeakReference<>(listener);
        this.level = level;
        this.items = new ArrayList<>();
        this.visible = items;
        this.parentId = 0;
        this.index = -1;
        this.centralPosition = RecyclerView.NO_POSITION;
        this.centralChecked = false;
        this.busy = false;
    }

    /**
     * null counts as an empty list.
     */
    public void setItems(List<WordEntry> newItems) {
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<WordEntry>();
        visible = items;
        applyParent();
        notifyDataSetChanged();
    }

    /**
     * Shows only the items of this level whose parent is parentId, taken from all the nodes of the
     * level (depth level + 1 of the session's tree). When no item has that parent (an id from a
     * higher level), the items shown stay as they are. The caller refreshes the list.
     */
    public void setParent(int parentId) {
        this.parentId = parentId;
        GameDataSource source = AppGlobal.getInstance().getSessionManager().getGameDatabase();
        List<WordEntry> all = source != null ? source.getContent().getWords(0, level.ordinal() + 1) : items;
        List<WordEntry> filtered = WordEntry.WordListUtils.filterByGroup(all, parentId);
        if (filtered != null && !filtered.isEmpty()) {
            items = all;
            visible = filtered;
        }
    }

    private void applyParent() {
        List<WordEntry> filtered = WordEntry.WordListUtils.filterByGroup(items, parentId);
        if (filtered != null && !filtered.isEmpty()) {
            visible = filtered;
        }
    }

    /**
     * Marks the item with this word id (-1 marks none).
     */
    public void setIndex(int index) {
        this.index = index;
        refreshVisibleHolders(false);
    }

    /**
     * null for a negative position or an empty list.
     */
    public WordEntry getItem(int position) {
        if (position < 0 || visible.isEmpty()) {
            return null;
        }
        return visible.get(position % visible.size());
    }

    /**
     * A position near the middle of the range that shows the first item.
     */
    public int getStartPosition() {
        if (visible.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }
        int middle = LOOP_COUNT / 2;
        return middle - middle % visible.size();
    }

    /**
     * The position nearest to near that shows the word, or Integer.MIN_VALUE if no item has it.
     */
    public int findPosition(int wordId, int near) {
        int n = visible.size();
        int idx = -1;
        for (int i = 0; i < n; i++) {
            if (visible.get(i).wordId == wordId) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            return Integer.MIN_VALUE;
        }
        if (near < 0) {
            near = getStartPosition();
        }
        int position = near - near % n + idx;
        if (position - near > n / 2) {
            position -= n;
        } else if (near - position > n / 2) {
            position += n;
        }
        return position;
    }

    public void setCentralPosition(int position) {
        centralPosition = position;
        refreshVisibleHolders(false);
    }

    public boolean isCentralItemChecked() {
        return centralChecked;
    }

    public void setCentralItemChecked(boolean checked) {
        centralChecked = checked;
        refreshVisibleHolders(true);
    }

    /**
     * True while the list jumps or refills, so scroll events are not user changes.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The list came to rest with this position in the middle. A rest after the user scrolled
     * checks the item. A new central position is reported.
     */
    public void onCentralSettled(int position, boolean byUser) {
        if (position == centralPosition) {
            if (byUser && !centralChecked) {
                centralChecked = true;
                refreshVisibleHolders(true);
                reportChecked(position, ChangeDirection.CD_UNCHANGED);
            }
            return;
        }
        ChangeDirection direction = centralPosition == RecyclerView.NO_POSITION ? ChangeDirection.CD_UNCHANGED
                : (position > centralPosition ? ChangeDirection.CD_FROM_END : ChangeDirection.CD_FROM_START);
        centralPosition = position;
        if (byUser) {
            centralChecked = true;
        }
        refreshVisibleHolders(true);
        reportChecked(position, direction);
    }

    /**
     * The list was put on this position without scrolling (a restored or synced selection). It is
     * reported as coming from the end, so the lists below follow it.
     */
    public void onCentralPlaced(int position) {
        centralPosition = position;
        refreshVisibleHolders(false);
        reportChecked(position, ChangeDirection.CD_FROM_END);
    }

    private void onItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION || getItem(position) == null) {
            return;
        }
        if (position == centralPosition) {
            // Tapping the central item only checks it.
            if (!centralChecked) {
                centralChecked = true;
                refreshVisibleHolders(true);
                reportChecked(position, ChangeDirection.CD_UNCHANGED);
            }
            return;
        }
        // Another item becomes the central, checked one at once; the listener scrolls it to the
        // middle.
        ChangeDirection direction = position > centralPosition ? ChangeDirection.CD_FROM_END : ChangeDirection.CD_FROM_START;
        centralPosition = position;
        centralChecked = true;
        refreshVisibleHolders(true);
        reportChecked(position, direction);
    }

    private void reportChecked(int position, ChangeDirection direction) {
        LevelAdapterListener listener = listenerRef.get();
        if (listener != null) {
            listener.onItemChecked(position, getItem(position), centralChecked, direction);
        }
    }

    /**
     * Updates the check and mark of the rows on screen without rebinding them.
     */
    private void refreshVisibleHolders(boolean animate) {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (vh instanceof LevelHolder) {
                bindState((LevelHolder) vh, vh.getAdapterPosition(), animate);
            }
        }
    }

    private void bindState(LevelHolder holder, int position, boolean animate) {
        WordEntry word = getItem(position);
        boolean checked = position != RecyclerView.NO_POSITION && position == centralPosition && centralChecked;
        if (holder.image.getDrawableChecked() != checked) {
            holder.image.setChecked(checked, animate);
        }
        holder.title.setTypeface(null, word != null && word.wordId == index ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return visible.isEmpty() ? 0 : LOOP_COUNT;
    }

    @Override
    public LevelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ls_level_item, parent, false);
        final LevelHolder holder = new LevelHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(LevelHolder holder, int position) {
        WordEntry word = getItem(position);
        holder.title.setText(word != null ? word.word : null);
        holder.image.setImageDrawable(null);
        bindState(holder, position, false);
        LevelAdapterListener listener = listenerRef.get();
        if (word != null && listener != null) {
            listener.onImageBind(holder.image, word.wordId);
        }
    }

    static final class LevelHolder extends RecyclerView.ViewHolder {
        final ISImageView image;
        final TextView title;

        LevelHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
