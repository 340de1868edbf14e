/*
 * A vertical LinearLayout that holds a header LoadingLayout, the scrollable view supplied by a
 * subclass, and a footer LoadingLayout. Touch handling waits for a vertical drag beyond the touch
 * slop while the content reports that it is at its start or end. It then sets the header's or
 * footer's height to half the finger's travel. Releasing at or past mLoadingHeight enters the
 * refreshing state and calls a listener; releasing earlier collapses the view. The owner must call
 * onRefreshComplete to collapse the view and allow pulling again. Subclasses supply the view and
 * both readiness checks, and mMode limits which directions may be pulled.
 */
package com.garvalio.baseframe.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvalio.baseframe.R;

/**
 * 下拉刷新 / 上拉加载的基类：顶部加载头、可刷新的视图、底部加载尾
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * A single callback for either direction; when both kinds of listener are set, this one is
     * used.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Separate callbacks for the header (pull down) and the footer (pull up).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * These values index LoadingLayout.mTexts: the pull prompt, the release prompt and the
     * refreshing text.
     */
    private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

    protected T mRefreshableView;

    private Mode mMode;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private LoadingLayout mHeader;
    private LoadingLayout mFooter;
    /**
     * 60dp in pixels, for example 120 px at density 2.0. A pull must reach this height to refresh,
     * and the header or footer is held at this height while refreshing.
     */
    private int mLoadingHeight;
    private int mTouchSlop;
    private float mInitialX, mInitialY;
    private boolean mDragging;
    /**
     * Set when a drag starts, and it selects the header or the footer until the gesture ends.
     */
    private boolean mPullFromStart;
    /**
     * While this is true, onTouchEvent ignores touches and no new drag can start, until
     * onRefreshComplete.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs, Mode mode) {
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the content view all the space left after the header and
        // footer, which start at height 0.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mHeader = new LoadingLayout(context, R.string.ptr_pull_down, R.string.ptr_release_down, R.string.ptr_refreshing);
        // The header is added after the content view, but addHeaderView inserts it at index 0, so
        // it sits above the content; the footer is appended last.
        addHeaderView(mHeader);
        mFooter = new LoadingLayout(context, R.string.ptr_pull_up, R.string.ptr_release_up, R.string.ptr_loading);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 放置加载头，默认在可刷新视图之上；子类可把它放进自己的视图
     */
    protected void addHeaderView(View header) {
        // An override must still give the header LayoutParams, because setLoadingHeight edits
        // getLayoutParams().height.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The subclass returns true when its content is scrolled to the end, so a pull up may start.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * The subclass returns true when its content is at the top, so a pull down may start.
     */
    protected abstract boolean isReadyForPullStart();

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * Shows the header in the refreshing state without calling any listener, whatever the mode.
     */
    public void setRefreshing() {
        mRefreshing = true;
        mHeader.setState(STATE_REFRESHING);
        setLoadingHeight(mHeader, mLoadingHeight);
    }

    /**
     * Collapses both the header and the footer and allows touches to start new pulls again.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mDragging = false;
        setLoadingHeight(mHeader, 0);
        setLoadingHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) checkStartDrag(ev);
                break;
        }
        // Returning true takes the gesture from the child once a drag is recognized, and later
        // events go to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here, including on a down event, means this view receives no further
        // events in the gesture.
        if (mMode == Mode.DISABLED || mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                // Returning true on a down event that no child consumed keeps the rest of the
                // gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) checkStartDrag(ev);
                if (mDragging) {
                    // Half the finger's travel: a 240 px pull down gives a height of 120, which
                    // equals mLoadingHeight at density 2.0, so the prompt switches to release.
                    int distance = (int) ((ev.getY() - mInitialY) / 2);
                    LoadingLayout view = mPullFromStart ? mHeader : mFooter;
                    // Moving back past the starting point clamps the height to 0 rather than
                    // letting it go negative.
                    distance = Math.max(0, mPullFromStart ? distance : -distance);
                    view.setState(distance >= mLoadingHeight ? STATE_RELEASE : STATE_PULL);
                    setLoadingHeight(view, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    LoadingLayout view = mPullFromStart ? mHeader : mFooter;
                    // The decision uses the height set by the last move event.
                    if (view.getLayoutParams().height >= mLoadingHeight) {
                        startRefresh(view);
                    } else {
                        setLoadingHeight(view, 0);
                    }
                }
                return true;
        }
        return false;
    }

    private void checkStartDrag(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) return;
        float dy = ev.getY() - mInitialY;
        // A drag starts only when vertical travel exceeds the slop and also exceeds horizontal
        // travel. Example: with a slop of 16, dy 20 and dx 25, the movement counts as horizontal
        // and is ignored.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) return;
        // A positive dy (finger moving down) pulls the header; a negative dy pulls the footer.
        if (dy > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            mPullFromStart = true;
            mDragging = true;
        } else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
            mPullFromStart = false;
            mDragging = true;
        }
    }

    private void startRefresh(LoadingLayout view) {
        mRefreshing = true;
        view.setState(STATE_REFRESHING);
        setLoadingHeight(view, mLoadingHeight);
        // Runs synchronously on the UI thread inside the touch event, and at most one listener is
        // called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Edits the LayoutParams the view already has, so the view must be added with params before
     * this is called.
     */
    private void setLoadingHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * The header or footer: a small spinner plus a text chosen by state from three string
     * resources.
     */
    private static class LoadingLayout extends LinearLayout {
        private ProgressBar mProgressBar;
        private TextView mText;
        private int[] mTexts;

        LoadingLayout(Context context, int pull, int release, int refreshing) {
            super(context);
            setGravity(Gravity.CENTER);
            mTexts = new int[]{pull, release, refreshing};
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgressBar);
            mText = new TextView(context);
            mText.setPadding(20, 0, 0, 0);
            addView(mText);
            // Starts in the pull state, with the spinner hidden.
            setState(STATE_PULL);
        }

        void setState(int state) {
            mText.setText(mTexts[state]);
            mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        }
    }
}
