/*
 * Welcome screen that leaves for the main screen when a non-empty access token is saved under
 * userAccessToken, and for login otherwise. A looping pager shows the image list with indicator
 * dots, and the enter button appears only on the last page. On each resume where the phone-state
 * permission check passes and there is at most one image, a timer calls goNext after one second,
 * and onPause cancels that timer. initData creates the image list empty.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvalio.baseframe.adapter.LoopPageChangeListener;
import com.garvalio.baseframe.adapter.LoopViewPagerAdapter;
import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private Button mEnterButton;
    private List<String> mImageList;
    /**
     * Set only when the delayed exit is scheduled.
     */
    private Timer mTimer;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
        mViewPager = (ViewPager) findViewById(R.id.vp_banner);
        mDotLayout = (LinearLayout) findViewById(R.id.ll_dots);
        mEnterButton = (Button) findViewById(R.id.btn_enter);
    }

    @Override
    protected void initData() {
        showTransparentStatusBar(true);
        mImageList = new ArrayList<>();
        mViewPager.setAdapter(new LoopViewPagerAdapter(WelcomeActivity.this, mImageList, false));
        // The dot count comes from the list size at this point.
        mViewPager.setOnPageChangeListener(new MyLoopPageChangeListener(WelcomeActivity.this, mDotLayout, mImageList.size()));
    }

    @Override
    protected void initEvent() {
        mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果没有启动页图片，延迟显示
        if (PermissionsActivity.checkPermission(WelcomeActivity.this, "请允许APP读取电话状态", Manifest.permission.READ_PHONE_STATE)) {
            if (mImageList.size() <= 1) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    public void run() {
                        goNext();
                    }

                }, 1000);
            }
        }
    }

    // Cancelled on leaving, so a later resume starts the only timer that leaves this screen.
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private class MyLoopPageChangeListener extends LoopPageChangeListener {

        public MyLoopPageChangeListener(Context context, LinearLayout ll_dots, int length) {
            super(context, ll_dots, length);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The button shows only on the last page. For example, with getCount 3 it appears at
            // position 2 and is gone at positions 0 and 1.
            if (position == getCount() - 1) {
                mEnterButton.setVisibility(View.VISIBLE);
            } else {
                mEnterButton.setVisibility(View.GONE);
            }
        }

    }

    private void goNext() {
        // A non-empty token opens MainActivity, and an empty one opens login. finish then removes
        // this screen, so back does not return to it.
        String token = SPHelper.getString(this, "userAccessToken");
        if (StringUtil.notEmpty(token)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

}
