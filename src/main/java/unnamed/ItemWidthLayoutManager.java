/*
 * Lays out a RecyclerView as one horizontal row in which each child gets an equal share of the
 * list's width and the full height. Every layout-params factory the RecyclerView calls goes
 * through one sizing helper. Programmatic smooth scrolls go to a scroller that lands the target
 * item at the start edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ItemWidthLayoutManager extends LinearLayoutManager {
    //Instance fields
    private final int spanCount;
    private final Context context;

    public ItemWidthLayoutManager(Context context, int spanCount) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        this.spanCount = spanCount;
        this.context = context;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
        applyItemWidth(lp);
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams lp = super.generateLayoutParams(c, attrs);
        applyItemWidth(lp);
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams result = super.generateLayoutParams(lp);
        applyItemWidth(result);
        return result;
    }

    private void applyItemWidth(RecyclerView.LayoutParams lp) {
        // The width is the layout manager's current width split evenly, so 1080 px with spanCount
        // 3 gives 360 px per item. Integer division drops any remainder, and a width of 0 gives
        // items 0 px wide.
        lp.width = getWidth() / spanCount;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        CenteredSmoothScroller smoothScroller = new CenteredSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Fixed SNAP_TO_START on both axes, whatever the scroll direction.
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll vector comes from LinearLayoutManager itself, so direction and
                // reverse layout are handled as in a normal linear scroll.
                return ItemWidthLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
