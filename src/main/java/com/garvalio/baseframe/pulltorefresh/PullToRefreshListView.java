/*
 * Adapts the pull-to-refresh base to a plain ListView: the base gets a ListView as its refreshable
 * view, pull headers become the list's first row, and the two readiness checks tell the base
 * whether the list rests at its top or bottom edge.
 */
package com.garvalio.baseframe.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView，加载头是列表的第一行（点击位置需减1）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addHeaderView(View header) {
        // The frame wraps the header's own height, so a header of height 0 takes no room.
        FrameLayout frame = new FrameLayout(getContext());
        // The header fills the list's width but starts at height 0, so it stays collapsed until
        // its layout height is changed.
        frame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row can't be clicked as an item; it still takes position
        // 0, so adapter item 0 reaches the click listener as position 1.
        mRefreshableView.addHeaderView(frame, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // && binds before ||, so this is ready when the list is empty, or when row 0 is visible
        // and its top has not moved above the top padding.
        return mRefreshableView.getChildCount() == 0 || mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = mRefreshableView.getChildCount();
        // Same shape at the other end: ready when empty, or when the last row (getCount includes
        // the header) is visible and its bottom fits within the list's height.
        return count == 0 || mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1
                && mRefreshableView.getChildAt(count - 1).getBottom() <= mRefreshableView.getHeight();
    }
}
