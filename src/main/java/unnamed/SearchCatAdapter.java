/*
 * Shows word groups as a collapsible list in which at most one group is open and at most one word
 * row is checked. setData lays out the entries flat, each group header followed by its words;
 * groupStartIndices holds the flat index of each header, and visibleIndices maps each adapter
 * position to a flat index. A click on a header collapses the open group, expands the clicked one
 * with range notifications and enables scrolling again later; a click on a word toggles its check.
 * Either kind of click reports to the weakly held listener. filter rebuilds the list from the
 * copies kept by an earlier setData call with isFilter true.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.funeasylearn.base.ui.components.AutoScaleTextView;
import com.funeasylearn.base.ui.components.ISImageView;
import com.funeasylearn.base.ui.components.ItemSeparator;
import com.funeasylearn.base.ui.search.SearchCatRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchCatAdapter extends RecyclerView.Adapter
{
    /**
     * Row holder that dims its title during a long press and keeps its checked flag as a tag on
     * touchTarget.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnTouchListener
    {
        /**
         * Distance a finger may drift outside the row before the press is treated as released.
         */
        final float touchSlop;

        final View touchTarget;

        final LinearLayout container;
        final View indicatorLeft;
        final View indicatorRight;

        final AutoScaleTextView titleText;
        final ISImageView icon;
        final ItemSeparator separator;

        final View rootView;

        final SearchCatAdapter adapter;

        /**
         * Every touch, long-click and click listener is attached to touchTarget, which is why the
         * checked flag and the holder's own reference are stored as tags on that view.
         */
        public ItemViewHolder(View itemView, SearchCatAdapter adapter)
        {
            super(itemView);

            this.adapter = adapter;

            this.rootView = itemView;

            this.titleText = itemView.findViewById(R.id.titleText);
            this.icon = itemView.findViewById(R.id.icon);
            this.separator = itemView.findViewById(R.id.item_separator);

            this.container = itemView.findViewById(R.id.container);

            this.indicatorLeft = itemView.findViewById(R.id.indicatorLeft);
            this.indicatorRight = itemView.findViewById(R.id.indicatorRight);

            this.touchTarget = itemView.findViewById(R.id.touchTarget);
            this.touchTarget.setOnTouchListener(this);
            this.touchTarget.setOnLongClickListener(this);

            tagView();

            // Storing an initial false here means isChecked always finds a Boolean tag to unbox.
            setChecked(false);

            touchSlop = ViewConfiguration.get(itemView.getContext()).getScaledTouchSlop();
        }

        public void setChecked(boolean checked)
        {
            setChecked(checked, true);
        }

        /**
         * The icon animates only when animation is asked for and its current state differs from
         * the new one, so checking an already checked row just redraws it.
         */
        public void setChecked(boolean checked, boolean needAnimate)
        {
            this.touchTarget.setTag(R.id.hu_id_is_checked, checked);

            boolean animate = needAnimate ? (icon.getDrawableChecked() != checked) : false;
            icon.setChecked(checked, animate);
        }

        public boolean isChecked()
        {
            return (boolean)this.touchTarget.getTag(R.id.hu_id_is_checked);
        }

        /**
         * Resolves a holder from its touchTarget through the weak tag set in tagView; any other
         * view, or a holder that has been collected, gives null.
         */
        public static ItemViewHolder from(View view)
        {
            ItemViewHolder vh = null;

            WeakReference<ItemViewHolder> tag = (WeakReference<ItemViewHolder>)view.getTag(R.id.touchTarget);

            if (tag != null)
                vh = tag.get();

            return vh;
        }

        /**
         * Always returns false so the click and long-click listeners still receive the event; it
         * only undoes the long-press dimming when the finger leaves the row by more than touchSlop
         * or the gesture ends.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_MOVE:
                {
                    if (!AppUtils.isPointInView(v, event.getX(), event.getY(), touchSlop))
                    {
                        release();
                    }
                } break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    release();
                } break;

                default:
                    break;
            }

            return false;
        }

        private void pressDown()
        {
            this.titleText.setAlpha(0.5f);
        }

        private void release()
        {
            this.titleText.setAlpha(1.0f);
        }

        private void tagView()
        {
            touchTarget.setTag(R.id.touchTarget, new WeakReference<ItemViewHolder>(this));
        }

        /**
         * Returns false, which lets a click still follow once the finger is lifted.
         */
        @Override
        public boolean onLongClick(View v)
        {
            pressDown();
            return false;
        }
    }

    /**
     * Callbacks to the screen: one supplies row images, and the other is told which word is
     * checked, or null with false when nothing is.
     */
    public interface SearchCatAdapterListener
    {
        void setItemImage(ISImageView icon, int wordId);
        void onISItemChecked(WordEntry item, boolean checked);
    }

    /**
     * Flat layout, e.g. [G1, a, b, G2, c] for group G1 holding a and b and group G2 holding c.
     */
    private List<WordEntry> items;
    /**
     * For the example layout with nothing expanded this is [0, 3]; with G2 open it is [0, 3, 4].
     */
    private List<Integer> visibleIndices;
    /**
     * For the example layout this is [0, 3, 5]; the last entry is the end sentinel, so group k
     * spans flat indices start(k)+1 up to start(k+1)-1.
     */
    private List<Integer> groupStartIndices;

    private boolean expandFirstGroup;
    /**
     * Adapter position of the checked word row, or -1; expanding a group points it at the group's
     * first word.
     */
    private int selectedPosition;
    /**
     * Index into groupStartIndices of the open group, or -1 when every group is collapsed.
     */
    private int expandedGroup;

    private final View.OnClickListener clickListener;
    private final Context context;

    private final WeakReference<SearchCatAdapterListener> listenerRef;
    private SearchCatRecyclerView recyclerView;

    /**
     * Full unfiltered input, kept only by setData with isFilter true and used by filter to restore
     * it.
     */
    private List<WordEntry> allGroups;
    private List<WordEntry> allWords;

    /**
     * Nothing is shown until setData runs; the flag asks for the first group to be open after the
     * first rebuild.
     */
    public SearchCatAdapter(final Context context, SearchCatAdapterListener listener, boolean expandFirstGroup)
    {
        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
        this.items = new ArrayList<>();
        this.groupStartIndices = new ArrayList<>();
        this.visibleIndices = new ArrayList<>();

        this.clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClick(v);
            }
        };

        selectedPosition = -1;
        expandedGroup = -1;

        this.recyclerView = null;

        this.allGroups = null;
        this.allWords = null;

        this.expandFirstGroup = expandFirstGroup;
    }

    /**
     * The rebuild happens only when the combined input size differs from items.size() or the input
     * holds an entry that items lacks. The same data again keeps the old rows and expansion state;
     * a rebuild starts with no group expanded and no row selected. Entries that
     * WordListUtils.isWordId rejects are skipped, so they make the sizes differ and force a rebuild on
     * the next call.
     */
    public void setData(List<WordEntry> groups, List<WordEntry> wordsList, boolean isFilter)
    {
        // Copies are kept so that the filtered setData calls made by filter do not replace the
        // full lists.
        if (isFilter)
        {
            this.allGroups = new ArrayList<>(groups);
            this.allWords = new ArrayList<>(wordsList);
        }

        if (items.size() != groups.size() + wordsList.size() || !items.containsAll(groups) || !items.containsAll(wordsList))
        {
            expandedGroup = -1;
            selectedPosition = -1;
            items = new ArrayList<>();
            groupStartIndices = new ArrayList<>();
            visibleIndices = new ArrayList<>();

            for (WordEntry group : groups)
            {
                // Headers that isWordId accepts are skipped together with all of their words.
                if (!WordEntry.WordListUtils.isWordId(group.wordId))
                {
                    items.add(group);
                    this.groupStartIndices.add(items.size() - 1);
                    this.visibleIndices.add(items.size() - 1);

                    List<WordEntry> groupWords;

                    groupWords = WordEntry.WordListUtils.filterByGroup(wordsList, group.wordId);

                    for (WordEntry item : groupWords)
                    {
                        if (!WordEntry.WordListUtils.isWordId(item.wordId))
                        {
                            items.add(item);

                            // A group's words become visible only when expandFirstGroup and
                            // isFilter are both true; once the flag is cleared after the first
                            // group, later groups stay collapsed.
                            if (!expandFirstGroup || !isFilter)
                                continue;

                            this.visibleIndices.add(items.size() - 1);
                        }
                    }

                    // The flag is cleared, so the first group is opened automatically only on the
                    // first rebuild that sees a header.
                    if (expandFirstGroup)
                    {
                        expandFirstGroup = false;
                        expandedGroup = 0;
                        selectedPosition = 1;
                    }
                }
            }

            // Sentinel marking the end of the last group
            this.groupStartIndices.add(items.size());

            // Scrolling may have been disabled by a header click still waiting on its delayed
            // runnable, so a rebuild turns it back on.
            if (recyclerView != null)
                recyclerView.setCanScroll(true);

            notifyDataSetChanged();
        }
    }

    /**
     * This needs an earlier setData with isFilter true, because allWords and allGroups are only
     * filled there. A null list, or one the same size as allWords, restores the full data.
     * filteredItems is sorted in place.
     */
    public void filter(List<WordEntry> filteredItems)
    {
        // Needs allWords to be set and the recycler view attached, since both are used below
        // without null checks.
        if (filteredItems != null && filteredItems.size() != this.allWords.size())
        {
            clearSelection();

            // A Set, so words that share a group produce a single header.
            Set<Integer> groupIndices = new HashSet<>();

            for (int i = 0; i < filteredItems.size(); i++)
            {
                groupIndices.add(filteredItems.get(i).group);
            }

            List<WordEntry> filteredGroups = new ArrayList<>(groupIndices.size());

            // Each group number is looked up in allGroups once, because the Set merges entries that
            // share a group.
            for (Integer group : groupIndices)
            {
                filteredGroups.add(WordEntry.WordListUtils.findById(this.allGroups, group));
            }

            // Orders by wordId ascending through subtraction, e.g. 7 and 12 compare as -5.
            Comparator<WordEntry> byId = new Comparator<WordEntry>()
            {
                @Override
                public int compare(WordEntry lhs, WordEntry rhs)
                {
                    return lhs.wordId - rhs.wordId;
                }
            };

            Collections.sort(filteredGroups, byId);
            // filteredItems is the caller's own list and is reordered here.
            Collections.sort(filteredItems, byId);

            // Reset even when setData finds the same entries and keeps its old rows.
            expandedGroup = -1;

            // isFilter is false, so the full lists kept in allGroups and allWords survive the
            // filtered view.
            this.setData(filteredGroups, filteredItems, false);
            recyclerView.onFilterApplied();
        }
        else
        {
            this.setData(allGroups, allWords, false);
        }
    }

    /**
     * Returns an adapter position, or -1. A leaf item is matched by its group id, otherwise
     * by its wordId. When the matching row is hidden, the position of its group header is returned
     * instead.
     */
    public int getPositionOf(WordEntry item)
    {
        if (item == null)
            return -1;

        // A leaf entry is looked up by its group id, so it resolves to the row of its group
        // header.
        int itemId = item.isLeaf ? item.group : item.wordId;

        int i;

        WordEntry dbItem = null;

        for (i = 0; i < this.items.size(); i++)
        {
            if (itemId == this.items.get(i).wordId)
            {
                dbItem = this.items.get(i);
                break;
            }
        }

        if (dbItem == null)
            return -1;

        // The flat index becomes an adapter position; in the example layout with nothing open, c
        // at flat index 4 gives -1, and the fallback finds its header G2 at flat index 3, visible
        // at position 1.
        i = this.visibleIndices.indexOf(i);

        if (i < 0)
        {
            int j = 0;
            for (j = 0; j < this.items.size(); j++)
            {
                if (dbItem.group == this.items.get(j).wordId)
                {
                    break;
                }
            }

            if (j >= this.items.size())
                return -1;

            i = this.visibleIndices.indexOf(j);

            if (i < 0)
                return -1;
        }

        return i;
    }

    /**
     * Needs an attached recycler view whenever something is selected; when no holder comes back
     * only the index is cleared.
     */
    public void clearSelection()
    {
        if (selectedPosition >= 0)
        {
            ItemViewHolder vh = recyclerView.getItemViewHolder(selectedPosition);

            if (vh != null)
            {
                vh.setChecked(false);
            }

            selectedPosition = -1;
        }
    }

    /**
     * position must be below getItemCount. A header position clears the selection, and a word
     * position moves the selection only when another word is already selected; with nothing
     * selected it does nothing.
     */
    public void selectPosition(int position)
    {
        if (position >= 0)
        {
            if (groupStartIndices.indexOf(visibleIndices.get(position)) >= 0)
            {
                this.clearSelection();
            }
            else if (selectedPosition >= 0 && position >= 0)
            {
                if (selectedPosition != position)
                {
                    this.clearSelection();

                    selectedPosition = position;
                    ItemViewHolder currentVh = recyclerView.getItemViewHolder(selectedPosition);

                    if (currentVh != null)
                    {
                        currentVh.setChecked(true);
                        notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // The adapter works only with SearchCatRecyclerView, which supplies setCanScroll,
        // getItemViewHolder and onFilterApplied.
        this.recyclerView = (SearchCatRecyclerView) recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount()
    {
        // Hidden words are not counted, so the row count changes as groups open and close.
        return visibleIndices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * A reused holder is unchecked first, so a check from an earlier row cannot carry over;
     * bindItemData checks it again only when this position is the selected one.
     */
    public void bindItem(ItemViewHolder vh, int position)
    {
        vh.setChecked(false);
        bindItemData(context, vh, visibleIndices.get(position));
    }

    /**
     * Every row, header or word, uses the same layout; bindItemData tells them apart by hiding the
     * indicators on headers.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_image_dialog, parent, false);

        ItemViewHolder holder = new ItemViewHolder(v, this);
        setupItemView(context, holder);

        return holder;
    }

    /**
     * The casts hold because this class only ever assigns ArrayList instances to these two fields;
     * items itself is not saved, so setData must supply the same entries again.
     */
    public void saveState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("scais1", selectedPosition);
        savedInstanceState.putInt("scais4", expandedGroup);

        ArrayList<Integer> visibleIndicesToSave = (ArrayList<Integer>) visibleIndices;
        savedInstanceState.putIntegerArrayList("scais2", visibleIndicesToSave);

        ArrayList<Integer> groupStartIndicesToSave = (ArrayList<Integer>) groupStartIndices;
        savedInstanceState.putIntegerArrayList("scais3", groupStartIndicesToSave);
    }

    public void restoreState(Bundle savedInstanceState)
    {
        selectedPosition = savedInstanceState.getInt("scais1", -1);
        // With no saved value this reads 0, which opens the first group rather than none.
        expandedGroup = savedInstanceState.getInt("scais4");

        ArrayList<Integer> restoredVisibleIndices = savedInstanceState.getIntegerArrayList("scais2");
        if (restoredVisibleIndices != null)
        {
            visibleIndices = new ArrayList<>(restoredVisibleIndices);
        }

        ArrayList<Integer> restoredGroupStartIndices = savedInstanceState.getIntegerArrayList("scais3");
        if (restoredGroupStartIndices != null)
        {
            groupStartIndices = new ArrayList<>(restoredGroupStartIndices);
        }

        // Scrolls once straight away and again after a post, so the position is applied even if
        // the list has not been laid out yet.
        if (expandedGroup >= 0 && recyclerView != null)
        {
            recyclerView.scrollToPosition(expandedGroup);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(expandedGroup);
                }
            });
        }
    }

    /**
     * Clicks are ignored while the list scrolls or animates, so that visibleIndices is not edited
     * while earlier changes are still animating.
     */
    private void onItemClick(View touchTarget)
    {
        if (this.recyclerView != null)
        {
            if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || this.recyclerView.getItemAnimator().isRunning())
                return;

            // getAdapterPosition can be -1 while a change is pending, which would fail the
            // visibleIndices lookup; the scroll and animator check above keeps clicks out of that
            // window.
            final ItemViewHolder vh = ItemViewHolder.from(touchTarget);

            if (vh != null)
            {
                final int position = vh.getAdapterPosition();
                final int itemPosition = visibleIndices.get(position);

                // A flat index found in groupStartIndices marks a header, and its index there is
                // the group number.
                final int clickedGroup= groupStartIndices.indexOf(itemPosition);

                if (clickedGroup >= 0)
                {
                    // A group header was clicked: collapse the open group and expand the clicked one
                    int firstInGroup;

                    if (this.recyclerView != null)
                    {
                        // Scrolling stays off until the delayed runnable below runs.
                        this.recyclerView.setCanScroll(false);
                    }

                    final Handler layoutDelayHandler = new Handler();

                    if (expandedGroup >= 0)
                    {
                        final int groupToCollapse = expandedGroup;
                        // Found before anything is removed: when group 1 is open in the example
                        // layout, the flat index 4 is at position 2, so notifyItemRangeRemoved(2,
                        // 1) follows.
                        final int firstInGroupPos = visibleIndices.indexOf(groupStartIndices.get(groupToCollapse) + 1);
                        int itemsToRemoveCount = 0;

                        for (int i = groupStartIndices.get(groupToCollapse) + 1; i < groupStartIndices.get(groupToCollapse + 1); i++)
                        {
                            int indexToRemove = visibleIndices.indexOf(i);

                            if (indexToRemove >= 0)
                            {
                                visibleIndices.remove(indexToRemove);
                                itemsToRemoveCount++;
                            }
                        }

                        // Each edit of visibleIndices is notified at once, before any layout pass
                        // can see the new item count, so the removal is dispatched before the
                        // insertion, matching the order in which visibleIndices was edited.
                        if (itemsToRemoveCount > 0)
                        {
                            notifyItemRangeRemoved(firstInGroupPos, itemsToRemoveCount);
                        }
                    }

                    // Clicking the header of the group that is already open only collapses it.
                    if (expandedGroup != clickedGroup)
                    {
                        // Computed after the collapse, so a closed group above the clicked one has
                        // already shifted its header up; in the example, clicking G1 after G2 was
                        // open gives position 1, and flat indices 1 and 2 are inserted there.
                        firstInGroup = visibleIndices.indexOf(groupStartIndices.get(clickedGroup)) + 1;
                        int itemsToAddCount = 0;

                        // The first word of the newly opened group becomes the selection, and the
                        // listener below is told about it.
                        selectedPosition = firstInGroup;

                        for (int i = groupStartIndices.get(clickedGroup) + 1; i < groupStartIndices.get(clickedGroup + 1); i++)
                        {
                            visibleIndices.add(firstInGroup + itemsToAddCount, i);
                            itemsToAddCount++;
                        }

                        notifyItemRangeInserted(firstInGroup, itemsToAddCount);

                        expandedGroup = clickedGroup;
                    }
                    else
                    {
                        expandedGroup = -1;
                        selectedPosition = -1;
                    }

                    // Rebinds the clicked header at once so its separator shows the new open or
                    // closed state.
                    bindItemData(this.context, vh, itemPosition);

                    // Scrolling was disabled above and is re-enabled only here, 500 ms later,
                    // after the range changes have settled.
                    layoutDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (expandedGroup >= 0)
                            {
                                highlightNext(position);

                                recyclerView.setCanScroll(true);
                                recyclerView.smoothScrollToPosition(expandedGroup);
                            }
                            else
                            {
                                recyclerView.setCanScroll(true);
                            }
                        }
                    }, 500);
                }
                else
                {
                    // Clicking the checked word unchecks it and leaves nothing selected; clicking
                    // another word first unchecks the previous holder, if it is on screen.
                    if (vh.isChecked())
                    {
                        selectedPosition = -1;
                    }
                    else
                    {

                        if (selectedPosition >= 0)
                        {
                            ItemViewHolder prevVh = recyclerView.getItemViewHolder(selectedPosition);

                            if (prevVh != null)
                            {
                                prevVh.setChecked(false);
                            }
                        }

                        selectedPosition = position;
                    }

                    vh.setChecked(!vh.isChecked());
                }

                // Runs for header clicks too: after an expand the listener receives the group's
                // first word as checked, and after a collapse it receives null and false.
                if (listenerRef != null && listenerRef.get() != null)
                {
                    listenerRef.get().onISItemChecked(selectedPosition >= 0 ? items
                            .get(visibleIndices.get(selectedPosition)) : null,
                            selectedPosition >= 0);
                }
            }
        }
    }

    /**
     * After an expand, position + 1 is the first word of the opened group, so this checks the row
     * that selectedPosition already points to.
     */
    private void highlightNext(int position)
    {
        if (position + 1 < this.visibleIndices.size())
        {
            int nextIndex = this.visibleIndices.get(position + 1);
            int groupIndex = this.groupStartIndices.indexOf(nextIndex);
            boolean isSelected = selectedPosition >= 0;
            if (isSelected && groupIndex < 0)
            {
                ItemViewHolder nextVh = recyclerView.getItemViewHolder(position + 1);

                if (nextVh != null)
                {
                    nextVh.setChecked(true);
                }
            }
        }
    }

    private void setupItemView(final Context context, final ItemViewHolder vh)
    {
        vh.touchTarget.setOnClickListener(clickListener);
        vh.setChecked(false);
    }

    /**
     * position here is a flat index into items, not an adapter position; binding is skipped when
     * there is no listener to supply the image.
     */
    private void bindItemData(final Context context, final ItemViewHolder vh
            , final int position)
    {
        if (listenerRef != null && listenerRef.get() != null && position < items.size())
        {
            WordEntry item = items.get(position);

            listenerRef.get().setItemImage(vh.icon, item.wordId);

            vh.titleText.setText(item.reading);

            // Headers hide both indicators, and only the header of the open group gets the
            // triangle separator.
            boolean isGroup = groupStartIndices.contains(position);

            setIndicatorsHidden(vh, isGroup);

            ItemSeparator.SeparatorType separatorType = ItemSeparator.SeparatorType.ST_LINE;

            if (isGroup)
            {
                int groupIndex = groupStartIndices.indexOf(position);

                if (expandedGroup == groupIndex)
                {
                    separatorType = ItemSeparator.SeparatorType.ST_TRIANGLE;
                }
            }

            vh.separator.setSeparatorType(separatorType);

            // Maps the flat index back to its adapter position to compare it with
            // selectedPosition.
            if (visibleIndices.indexOf(position) == selectedPosition)
                vh.setChecked(true);
        }
    }

    private void setIndicatorsHidden(final ItemViewHolder vh, boolean hide)
    {
        int visibility = hide ? View.GONE : View.VISIBLE;
        vh.indicatorLeft.setVisibility(visibility);
        vh.indicatorRight.setVisibility(visibility);
    }
}
