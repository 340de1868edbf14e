/*
 * Puts a SwipeMenuListView inside the PullToRefreshBase framework as a vertically pulled list.
 * createRefreshableView builds the inner list, and the setters forward the adapter, menu creator
 * and listeners to it through mRefreshableView. The two isReadyFor methods report whether the list
 * rests at its top or bottom edge, which decides when a pull may begin.
 */
package com.garvalio.baseframe.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.garvalio.baseframe.R;
import com.garvalio.baseframe.view.swipemenulistview.SwipeMenuCreator;
import com.garvalio.baseframe.view.swipemenulistview.SwipeMenuListView;

/**
 * 可下拉刷新的PullToRefreshSwipeMenuListView 竖向
 *
 */

public class PullToRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSwipeMenuListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshSwipeMenuListView(Context context, Mode mode,
                                          AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context,
                                                      AttributeSet attrs) {
        SwipeMenuListView swipemenulistview = new SwipeMenuListView(context, attrs);
        // Gives the inner list a fixed id; Android restores saved view state only for views that
        // have an id.
        swipemenulistview.setId(R.id.swipemenulistview);
        return swipemenulistview;
    }

    public void setAdapter(BaseAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mRefreshableView.setMenuCreator(menuCreator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        mRefreshableView.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener onSwipeListener) {
        mRefreshableView.setOnSwipeListener(onSwipeListener);
    }

    @Override
    protected boolean isReadyForPullEnd() {

        // A pull from the end is allowed only when the last adapter item is visible and the last
        // child's bottom does not pass the list's bottom. Example: 20 items, last visible position
        // 19 >= 19, child bottom 800 and list bottom 800 give true.
        int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
        if (lastVisiblePosition >= mRefreshableView.getAdapter().getCount() - 1) {
            if (mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1) != null) {
                return mRefreshableView.getChildAt(
                        mRefreshableView.getChildCount() - 1).getBottom() <= mRefreshableView
                        .getBottom();
            }
        }

        // Also reached when the last child is null or the last item is not yet visible.
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {

        // With children present, a pull from the top starts only when position 0 is first visible
        // and its top sits exactly at the top padding, meaning the list is scrolled fully up.
        if (mRefreshableView.getChildCount() > 0) {
            if (mRefreshableView.getFirstVisiblePosition() == 0) {
                return mRefreshableView.getChildAt(0).getTop() == mRefreshableView
                        .getPaddingTop();
            }
            return false;
        }
        // 列表为空时允许下拉
        return true;
    }
}
