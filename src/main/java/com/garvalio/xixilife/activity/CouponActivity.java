/*
 * Builds the coupon screen as a ViewPager of CouponFragment pages kept in step with a RadioGroup
 * tab bar. initView binds the views, initData picks the mode from the "type" intent extra and
 * fills the adapter, and initEvent links tabs and pages in both directions. With type 11 the
 * screen is a single selection page with the tab bar hidden; otherwise it shows three pages, one
 * per radio button.
 */
package com.garvalio.xixilife.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvalio.baseframe.adapter.ListFragmentPagerAdapter;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.fragment.CouponFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */

public class CouponActivity extends BaseActivity {

    private RadioGroup rg_coupon;
    private RadioButton rb_coupon_0;
    private RadioButton rb_coupon_1;
    private RadioButton rb_coupon_2;
    private ViewPager vp_fragment;

    private ListFragmentPagerAdapter mAdapter;
    /**
     * Pages in adapter order; a fragment's index here is the page number the tab listeners switch
     * to.
     */
    private List<Fragment> mFragments;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coupon);
        rg_coupon = (RadioGroup) findViewById(R.id.rg_coupon);
        rb_coupon_0 = (RadioButton) findViewById(R.id.rb_coupon_0);
        rb_coupon_1 = (RadioButton) findViewById(R.id.rb_coupon_1);
        rb_coupon_2 = (RadioButton) findViewById(R.id.rb_coupon_2);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
    }

    @Override
    protected void initData() {
        mFragments = new ArrayList<>();
        // Selection mode reuses the caller's "bundle" extra as the fragment's arguments and
        // overwrites its type with 111, so any other keys the caller put there reach the fragment
        // unchanged.
        if (getIntent().getIntExtra("type", 0) == 11) {
            mBaseTitle.setTitle(R.string.coupon_select);
            rg_coupon.setVisibility(View.GONE);
            Bundle mBundle2 = getIntent().getBundleExtra("bundle");
            mBundle2.putInt("type", 111);
            CouponFragment fragment_0 = CouponFragment.newInstance(mBundle2);
            mFragments.add(fragment_0);
        } else {
            mBaseTitle.setTitle(R.string.my_coupon);
            setSwipeBackEnable(false);
            // Each page gets its own Bundle, with types 101, 102 and 103 in that order, which ties
            // them to pages 0, 1 and 2 and so to rb_coupon_0, rb_coupon_1 and rb_coupon_2.
            Bundle mBundle0 = new Bundle();
            mBundle0.putInt("type", 101);
            CouponFragment fragment_0 = CouponFragment.newInstance(mBundle0);
            mFragments.add(fragment_0);
            Bundle mBundle1 = new Bundle();
            mBundle1.putInt("type", 102);
            CouponFragment fragment_1 = CouponFragment.newInstance(mBundle1);
            mFragments.add(fragment_1);
            Bundle mBundle2 = new Bundle();
            mBundle2.putInt("type", 103);
            CouponFragment fragment_2 = CouponFragment.newInstance(mBundle2);
            mFragments.add(fragment_2);
        }
        mAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        vp_fragment.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        // 导航
        rg_coupon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab to page: each radio id maps to the page with the same index, and any other
                // id leaves the current page as it is.
                switch (checkedId) {
                    case R.id.rb_coupon_0:
                        vp_fragment.setCurrentItem(0);
                        break;
                    case R.id.rb_coupon_1:
                        vp_fragment.setCurrentItem(1);
                        break;
                    case R.id.rb_coupon_2:
                        vp_fragment.setCurrentItem(2);
                        break;
                }
            }
        });
        // 导航
        vp_fragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                vp_fragment.setCurrentItem(position);
                // Page to tab: checking the matching radio button keeps the tab bar in step with
                // swipes, and the check also triggers the tab listener above, which asks for the
                // page that is already current.
                switch (position) {
                    case 0:
                        rg_coupon.check(R.id.rb_coupon_0);
                        break;
                    case 1:
                        rg_coupon.check(R.id.rb_coupon_1);
                        break;
                    case 2:
                        rg_coupon.check(R.id.rb_coupon_2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
