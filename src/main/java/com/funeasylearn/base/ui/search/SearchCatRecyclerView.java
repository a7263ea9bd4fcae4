package com.funeasylearn.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import unnamed.SearchCatAdapter;

/**
 * The category list of the search screen. While SearchCatAdapter expands or collapses a group it
 * turns scrolling off, so the rows it edits stay where they are until the changes have
 * settled.
 */
public class SearchCatRecyclerView extends RecyclerView
{
    private boolean canScroll = true;

    public SearchCatRecyclerView(Context context)
    {
        this(context, null);
    }

    public SearchCatRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The layout manager asks canScroll, so both a drag and a programmatic scrollBy stop
        // while it is off. scrollToPosition still works.
        setLayoutManager(new LinearLayoutManager(context)
        {
            @Override
            public boolean canScrollVertically()
            {
                return canScroll && super.canScrollVertically();
            }
        });
    }

    public void setCanScroll(boolean canScroll)
    {
        this.canScroll = canScroll;

        if (!canScroll)
        {
            stopScroll();
        }
    }

    /**
     * A filter rebuilt the rows, so the list starts again from its first group.
     */
    public void onFilterApplied()
    {
        scrollToPosition(0);
    }

    /**
     * Returns the holder shown at an adapter position, or null when that row is off screen.
     */
    public SearchCatAdapter.ItemViewHolder getItemViewHolder(int position)
    {
        return (SearchCatAdapter.ItemViewHolder) findViewHolderForAdapterPosition(position);
    }
}
