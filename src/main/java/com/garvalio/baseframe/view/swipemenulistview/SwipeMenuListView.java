/*
 * A ListView whose rows slide left to uncover a row of menu buttons. setAdapter wraps the caller's
 * adapter in MenuAdapter, which puts each content view inside a SwipeMenuLayout and asks the
 * SwipeMenuCreator for that row's items when the row is first built. onTouchEvent follows a
 * gesture from DOWN to UP. Once the move is clearly sideways, it scrolls the touched row with the
 * finger, then snaps it fully open or shut. One row at a time is remembered as open, and a touch
 * on any other row closes it. Menu button taps go through onMenuItemClick to the listener.
 */
package com.garvalio.baseframe.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 行可左滑显示菜单的ListView
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position the row was last bound to, and index is the item's place in
     * the SwipeMenu list.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true 保持菜单打开，false 关闭菜单
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires once when a drag becomes a horizontal swipe, and onSwipeEnd fires once
     * when that swipe is released or cancelled; both pass the row's last bound position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * Minimum travel in pixels before a move can count as a swipe, scaled for screen density by
     * ViewConfiguration.
     */
    private int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    /**
     * The touched row's scroll at DOWN, so a drag on a row that is already open continues from its
     * open offset rather than from 0.
     */
    private int mStartScroll;
    /**
     * The row under the finger at DOWN, or null when the touch lands on no SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchRow;
    /**
     * The row left open after the last swipe; the next DOWN on anything else closes it.
     */
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Because of this wrapping, getAdapter returns the MenuAdapter, not the adapter passed in.
        super.setAdapter(adapter != null ? new MenuAdapter(adapter) : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. A touch that misses every row gives an
                // out-of-range index, for which getChildAt returns null.
                View view = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
                // A touch on a different row, or on empty space, closes the open row at once,
                // before any swipe is decided.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.swipe(0);
                    mOpenRow = null;
                }
                mStartScroll = mTouchRow != null ? mTouchRow.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dx means the finger has moved left, which opens the menu.
                float dx = mDownX - ev.getX();
                // A swipe starts at most once per gesture, when horizontal travel passes the slop
                // and beats vertical travel. With slop 16, dx 20 against dy 5 starts a swipe,
                // while dx 20 against dy 25 leaves the list to scroll.
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Stops ancestor views from taking over the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A synthetic CANCEL makes ListView drop the press, click or scroll it began
                    // for this gesture, since the swipe now owns the events.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
                }
                if (mSwiping) {
                    // The row follows the finger from its scroll at DOWN, and swipe clamps the
                    // result, so over-dragging stops at fully open. Returning true keeps ListView
                    // from scrolling.
                    mTouchRow.swipe(mStartScroll + (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    int menuWidth = mTouchRow.mMenuView.getWidth();
                    // Past half the menu width the row snaps open, otherwise it snaps shut. With a
                    // 200px menu, a release at 120 opens to 200 and a release at 90 closes to 0.
                    boolean open = mTouchRow.getScrollX() > menuWidth / 2;
                    mTouchRow.swipe(open ? menuWidth : 0);
                    mOpenRow = open ? mTouchRow : null;
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipeEnd(mTouchRow.mPosition);
                    // Consuming the end of a swipe keeps ListView from treating it as a tap.
                    return true;
                }
                break;
        }
        // DOWN always reaches ListView, so the list sees the start of every gesture and can still
        // scroll or click when no swipe begins.
        return super.onTouchEvent(ev);
    }

    /**
     * Called by every menu button. The row stays open only when a listener exists and returns
     * true.
     */
    private void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index)) {
            row.swipe(0);
        }
    }

    /**
     * 把每一行包进 SwipeMenuLayout，菜单由 SwipeMenuCreator 填充
     */
    private class MenuAdapter extends BaseAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards the wrapped adapter's change and invalidate notices, so notifying the
            // caller's adapter still refreshes this list.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through unchanged, so a recycled row reaches getView only for a
            // position of the same type, and its inner content view stays reusable.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a row that this method returned earlier, so the cast
            // holds.
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            // The old inner content view goes back to the wrapped adapter for reuse.
            View content = mAdapter.getView(position, row != null ? row.getChildAt(0) : null, parent);
            // A new row, with a freshly created menu, is built when nothing was recycled or when
            // the wrapped adapter returned a different view from the one it was given. Otherwise
            // the existing row and its menu are reused, and the creator is not called again.
            if (row == null || row.getChildAt(0) != content) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) mMenuCreator.create(menu);
                row = new SwipeMenuLayout(content, menu);
            }
            // The position is set on every bind because recycled rows move between positions.
            // swipe(0) closes a row that was still open when it was recycled.
            row.mPosition = position;
            row.swipe(0);
            return row;
        }
    }

    /**
     * 一行：内容在左，菜单排在内容右侧之外，左滑时露出
     */
    private class SwipeMenuLayout extends FrameLayout {
        private SwipeMenu mMenu;
        private LinearLayout mMenuView;
        private int mPosition;

        /**
         * The content is child 0 and the menu strip is child 1; getView and onLayout both depend
         * on that order.
         */
        SwipeMenuLayout(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mMenu = menu;
            addView(content);
            mMenuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                // Only a positive size is applied, and TextView reads it as sp.
                if (item.getTitleSize() > 0) itemView.setTextSize(item.getTitleSize());
                // The icon is drawn above the title.
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                itemView.setBackground(item.getBackground());
                // Copied into a final local so each button's click listener reports its own index.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // WRAP_CONTENT makes the strip as wide as its buttons' widths added together, and that
            // width is the furthest a row can swipe.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void swipe(int x) {
            // The scroll is clamped to 0..menu width: with a 200px menu, swipe(250) scrolls to 200
            // and swipe(-30) to 0. Before the first layout the menu width is 0, so every swipe
            // lands on 0.
            scrollTo(Math.max(0, Math.min(x, mMenuView.getWidth())), 0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The content fills the row's width, and the menu is placed just past the right edge,
            // off screen at scroll 0. Scrolling right by the menu's width brings the menu fully
            // into view.
            int width = getMeasuredWidth();
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
