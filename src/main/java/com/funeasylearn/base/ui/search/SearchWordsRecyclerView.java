package com.funeasylearn.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The word list of the search screen: a vertical list that WordSearchAdapter walks through its
 * child views.
 */
public class SearchWordsRecyclerView extends RecyclerView
{
    public SearchWordsRecyclerView(Context context)
    {
        this(context, null);
    }

    public SearchWordsRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setLayoutManager(new LinearLayoutManager(context));
    }
}
