package com.funeasylearn.base.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ItemWidthLayoutManager;
import unnamed.LevelAdapter;

/**
 * Horizontal reel of a LevelAdapter. It keeps track of the item in its middle (the central item),
 * centres an item when a scroll ends, and hands the rest to the adapter: the settled position, a
 * selection to show (pending word) and the check state of the central item.
 */
public class ISRecyclerView extends RecyclerView {

    public interface ScrollCallback {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    private ScrollCallback scrollCallback;
    private int currentCentralItem = NO_POSITION;
    // word to centre once the list has items and a size; placed (and reported) even when absent
    private int pendingWordId = Integer.MIN_VALUE;
    private boolean placePending = true;
    // false until the list was first put on a position; the first layout starts at position 0
    private boolean placed = false;
    private boolean checkPending = false;
    private boolean pendingChecked = false;
    // a jump waiting for the list to get its size
    private boolean jumpPending = false;
    // a jump done but not laid out yet, and a smooth scroll to start after it
    private boolean jumpLayoutPending = false;
    private int smoothTarget = NO_POSITION;
    private boolean userScroll = false;
    private boolean snapping = false;

    private final Runnable applyPending = new Runnable() {
        @Override
        public void run() {
            applyPending();
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_DRAGGING) {
                userScroll = true;
                snapping = false;
            } else if (newState == SCROLL_STATE_IDLE) {
                settle();
            }
            if (scrollCallback != null) {
                scrollCallback.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int central = findCentralPosition();
            if (placed && central != NO_POSITION) {
                currentCentralItem = central;
            }
            if (scrollCallback != null) {
                scrollCallback.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    public ISRecyclerView(Context context) {
        super(context);
        init();
    }

    public ISRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ISRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(scrollListener);
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentCentralItem = NO_POSITION;
        placed = false;
        LevelAdapter levelAdapter = getLevelAdapter();
        if (levelAdapter != null && checkPending) {
            checkPending = false;
            levelAdapter.setCentralItemChecked(pendingChecked);
        }
        placePending = true;
        schedulePending();
    }

    /**
     * The position in the middle of the list; before the list is placed, where it will start.
     */
    public int getCurrentCentralItem() {
        if (currentCentralItem == NO_POSITION && getLevelAdapter() != null) {
            return getLevelAdapter().getStartPosition();
        }
        return currentCentralItem;
    }

    /**
     * Puts the position in the middle: animated with a centring smooth scroll, otherwise at once.
     * Negative positions, and the position already in the middle, are ignored.
     */
    public void setCurrentCentralItem(int position, boolean animate) {
        if (position < 0 || (position == currentCentralItem && !jumpPending)) {
            return;
        }
        if (animate && getWidth() > 0 && getChildCount() > 0) {
            snapping = false;
            if (jumpLayoutPending) {
                // scrolls from where the jump put the list
                smoothTarget = position;
            } else {
                smoothScrollToPosition(position);
            }
        } else {
            jump(position);
        }
    }

    /**
     * Rebinds the rows, after the adapter's items or filter changed.
     */
    public void refreshItems() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        schedulePending();
    }

    /**
     * The position nearest the middle that shows the word, or Integer.MIN_VALUE.
     */
    public int findPositionOfWord(int wordId) {
        LevelAdapter adapter = getLevelAdapter();
        return adapter == null ? Integer.MIN_VALUE : adapter.findPosition(wordId, getCurrentCentralItem());
    }

    /**
     * The list will centre this word (or stay where it is when the word is absent) and report the
     * central item as placed.
     */
    public void setPendingPositionWordId(int wordId) {
        pendingWordId = wordId;
        placePending = true;
        schedulePending();
    }

    public void setCentralItemChecked(boolean checked) {
        LevelAdapter adapter = getLevelAdapter();
        if (adapter != null) {
            adapter.setCentralItemChecked(checked);
        } else {
            checkPending = true;
            pendingChecked = checked;
        }
    }

    /**
     * Stops any scroll and puts the central item right in the middle.
     */
    public void recenter() {
        stopScroll();
        int central = findCentralPosition();
        if (central != NO_POSITION) {
            jump(central);
            LevelAdapter adapter = getLevelAdapter();
            if (adapter != null) {
                adapter.onCentralSettled(central, userScroll);
            }
            userScroll = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LevelAdapter adapter = getLevelAdapter();
        if (adapter == null) {
            return;
        }
        if (jumpPending || placePending) {
            schedulePending();
        } else if (adapter.isBusy()) {
            // the jump has been laid out
            jumpLayoutPending = false;
            adapter.setBusy(false);
            if (smoothTarget != NO_POSITION) {
                final int target = smoothTarget;
                smoothTarget = NO_POSITION;
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollToPosition(target);
                    }
                });
            }
        }
    }

    private LevelAdapter getLevelAdapter() {
        Adapter adapter = getAdapter();
        return adapter instanceof LevelAdapter ? (LevelAdapter) adapter : null;
    }

    private boolean canPlace() {
        LevelAdapter adapter = getLevelAdapter();
        return adapter != null && adapter.getItemCount() > 0 && getWidth() > 0 && getLayoutManager() != null;
    }

    private void schedulePending() {
        LevelAdapter adapter = getLevelAdapter();
        if ((placePending || jumpPending) && adapter != null) {
            // Scroll events until the list is placed are not the user's.
            adapter.setBusy(true);
            if (canPlace()) {
                removeCallbacks(applyPending);
                post(applyPending);
            }
        }
    }

    private void applyPending() {
        if (!canPlace()) {
            return;
        }
        LevelAdapter adapter = getLevelAdapter();
        if (placePending) {
            placePending = false;
            int position = pendingWordId != Integer.MIN_VALUE ? findPositionOfWord(pendingWordId) : Integer.MIN_VALUE;
            pendingWordId = Integer.MIN_VALUE;
            if (position == Integer.MIN_VALUE) {
                position = getCurrentCentralItem();
            }
            placed = true;
            jump(position);
            adapter.onCentralPlaced(position);
        } else if (jumpPending) {
            jump(currentCentralItem);
        }
    }

    private void jump(int position) {
        stopScroll();
        smoothTarget = NO_POSITION;
        currentCentralItem = position;
        LevelAdapter adapter = getLevelAdapter();
        if (canPlace() && getLayoutManager() instanceof LinearLayoutManager) {
            jumpPending = false;
            jumpLayoutPending = true;
            adapter.setBusy(true);
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, getCentreOffset());
        } else {
            jumpPending = true;
        }
    }

    /**
     * Offset from the start edge that puts an item in the middle.
     */
    private int getCentreOffset() {
        int itemWidth;
        if (getLayoutManager() instanceof ItemWidthLayoutManager) {
            itemWidth = getWidth() / ((ItemWidthLayoutManager) getLayoutManager()).getSpanCount();
        } else {
            itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
        }
        return (getWidth() - itemWidth) / 2;
    }

    private View findCentralChild() {
        int middle = getWidth() / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private int findCentralPosition() {
        View child = findCentralChild();
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    /**
     * When a scroll ends, the nearest item is scrolled to the middle once; when it is there, the
     * adapter learns the settled position.
     */
    private void settle() {
        View child = findCentralChild();
        if (child == null) {
            return;
        }
        int distance = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        if (distance != 0 && !snapping) {
            snapping = true;
            smoothScrollBy(distance, 0);
            return;
        }
        snapping = false;
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            return;
        }
        currentCentralItem = position;
        boolean byUser = userScroll;
        userScroll = false;
        LevelAdapter adapter = getLevelAdapter();
        if (adapter != null) {
            adapter.onCentralSettled(position, byUser);
        }
    }
}
