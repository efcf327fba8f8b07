/*
 * Bases the swipe-to-refresh pull on a supplied ListView, so a refresh starts only when that list
 * cannot scroll further up.
 */
package com.quanovex.mafia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    ListView mView;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setListView(ListView view) {
        mView = view;
    }

    /**
     * setListView must run first, because mView starts null.
     */
    @Override
    public boolean canChildScrollUp() {
        return mView.canScrollVertically(-1);
    }
}
