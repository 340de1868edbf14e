/*
 * Shows a user's recharge records in four tabs, each page an item fragment. initData reads the
 * user id and goods type from the intent and builds one fragment per tab with a "type" index from
 * 0 to 3. It links the TabLayout to the ViewPager, whose adapter takes page titles from the tabs
 * list in the same order. A result carrying an "index" extra switches to that page.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.fragment.RechargeRecordList_itemFragment;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordListActivity extends BaseActivity {

    private List<Fragment> fragments;
    private List<CharSequence> tabs;
    private TabLayout tabLayout;
    private ViewPager myViewPager;
    private MyAdapter myAdapter;
    private Context mContext;
    private int userId;
    private String GoodsType;

    @Override
    protected void initView() {
        setContentView(R.layout.recharge_record_list_layout);
        tabLayout = (TabLayout) findViewById(R.id.recharge_recordlist_tab_layout);
        myViewPager = (ViewPager) findViewById(R.id.recharge_recordlist_vp);
        mContext = this;
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("充值记录");
        mBaseTitle.setLeftText("返回");
        mBaseTitle.setLeftIcon(R.mipmap.fanhui);
        // Both come from the recharge screen's record button; userId is -1 when the extra is
        // absent.
        GoodsType = getIntent().getStringExtra("GoodsType");
        userId = getIntent().getIntExtra("UserIDTemp", -1);
        tabLayout.setTabTextColors(ResUtil.getColor(mContext, R.color.gray_dark), ResUtil.getColor(mContext, R.color.colorPrimary));

        // Tab labels come from getPageTitle, which indexes tabs by the positions getCount counts
        // from fragments, so tabs needs an entry for every fragment.
        tabLayout.setupWithViewPager(myViewPager);
        fragments = new ArrayList<Fragment>();
        // Type 0 pairs with the all tab, 1 with unpaid, 2 with paid and 3 with refunded, following
        // the order of tabs below.
        for (int i = 0; i < 4; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            bundle.putInt("UserIDTemp", userId);
            bundle.putString("GoodsType", GoodsType);
            RechargeRecordList_itemFragment fragment = RechargeRecordList_itemFragment.newInstance(bundle);
            fragments.add(fragment);
        }
        tabs = new ArrayList<CharSequence>();
        tabs.add("全部");
        tabs.add("未支付");
        tabs.add("已支付");
        tabs.add("已退款");
        myAdapter = new MyAdapter(getSupportFragmentManager());
        myViewPager.setAdapter(myAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", -1);
            // Indices outside 0 to count-1, such as the -1 default when "index" is missing, leave
            // the current page unchanged.
            if (index >= 0 && index < myAdapter.getCount()) {
                myViewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * 下面的viewpager的适配器
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built once in initData rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }
}
