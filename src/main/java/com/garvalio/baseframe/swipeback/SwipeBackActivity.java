/*
 * Turns a rightward drag that starts at the left screen edge into closing the activity. Every
 * touch passes through dispatchTouchEvent: a down records the start point, a move past the touch
 * slop becomes a drag that cancels the children and shifts the content view, and an up either
 * slides the content out and finishes or snaps it back. The state fields carry one gesture across
 * these calls and are reset on each down.
 */
package com.garvalio.baseframe.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 从屏幕左边缘向右滑动关闭界面
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_SIZE_DP = 20;//左边缘触发宽度

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;//按下点在左边缘
    private boolean mDragging;//正在拖动
    private float mDownX;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSwipeBackEnable) {
            return super.dispatchTouchEvent(ev);
        }
        // Shifting the decor view's first child moves the window's content as one piece.
        final View content = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        // For a down event this uses the previous gesture's start, but the down branch does not
        // read dx.
        float dx = ev.getRawX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                // Edge width in pixels, e.g. 20 dp at density 3 is 60 px.
                mTracking = mDownX < EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    // 开始拖动，取消子View已收到的触摸
                    mDragging = true;
                    // The children already received the down and maybe some moves; a cancel copy
                    // ends their gesture so no press or click fires, and the copy is recycled
                    // because obtain took it from the pool.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // Clamped at 0 so dragging back past the start never shifts the content left.
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mDragging) {
                    mDragging = false;
                    // Integer third of the width, e.g. 1080 px needs more than 360 px; a cancel
                    // always snaps back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3) {
                        // 超过三分之一宽度，滑出并关闭
                        content.animate().translationX(content.getWidth()).setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        finish();
                                        // Removes the default exit animation, since the content
                                        // has already slid off.
                                        overridePendingTransition(0, 0);
                                    }
                                });
                    } else {
                        // Clearing the listener stops a finish listener left on this view's
                        // animator from firing on the snap back.
                        content.animate().translationX(0).setDuration(200).setListener(null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
