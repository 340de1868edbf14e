/*
 * Advances a ViewPager by one page at a fixed interval. A Timer fires every delay milliseconds and
 * posts a message to a Handler, which moves the pager on the thread that created this object
 * instead of the timer thread. startLoop always cancels any earlier timer first, and stopLoop
 * cancels the timer and drops the pager reference.
 */
package com.garvalio.baseframe.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerTool {
    private final int MSG_CODE = 909;

    private Timer mTimer;
    private ViewPager mViewPager;

    /**
     * Bound to the looper of the thread that constructs this object, so next runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE:
                    next();
                    break;
            }
        }
    };

    private void next() {
        // Skips the step while the pager has no child views yet.
        if (mViewPager != null && mViewPager.getChildCount() > 0) {
            int item = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(item + 1);
        }
    }

    public void startLoop(ViewPager viewPager, int delay) {
        stopLoop();
        mViewPager = viewPager;
        mTimer = new Timer();
        // The first tick comes after one delay and then repeats every delay.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_CODE);
            }
        }, delay, delay);
    }

    public void stopLoop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mViewPager = null;
        }
    }
}
