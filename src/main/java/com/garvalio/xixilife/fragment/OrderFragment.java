/*
 * Hosts the order screen as five tabs, each an OrderListFragment created with a "type" from 0 to
 * 4, paged by a ViewPager whose tab titles come from a parallel list. The title bar's right icon
 * opens MessageActivity and shows an unread badge based on the unread-total request made on every
 * resume. A result carrying an "index" extra switches to that tab.
 */
package com.garvalio.xixilife.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.garvalio.baseframe.adapter.ListFragmentPagerAdapter;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.MessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderFragment extends BaseFragment {

    private TabLayout tab_order;
    private ViewPager mViewPager;

    private ListFragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;

    /**
     * Same unread-total endpoint and id value as MineFragment, handled separately in this
     * fragment's httpCallBack.
     */
    private final int REQUEST_ID_MSG_NO_READ = 33;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_order, null);
        tab_order = (TabLayout) view.findViewById(R.id.tab_order);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_fragment);
        return view;
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.my_order);
        mBaseTitle.setRightIcon(R.mipmap.xiaoxi);
        tab_order.setTabTextColors(ResUtil.getColor(mContext, R.color.gray_dark),
                ResUtil.getColor(mContext, R.color.colorPrimary));
        // Links tabs and pager; the titles shown are those the adapter set below supplies.
        tab_order.setupWithViewPager(mViewPager);

        mFragments = new ArrayList<>();
        // Index i is both the child's type and its tab position, so the five titles below must
        // stay in the same order.
        for (int i = 0; i < 5; i++) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("type", i);
            OrderListFragment fragment = OrderListFragment.newInstance(mBundle);
            mFragments.add(fragment);
        }
        List<CharSequence> tabs = new ArrayList<>();
        tabs.add("全部");
        tabs.add("未支付");
        tabs.add("使用中");
        tabs.add("已完成");
        tabs.add("已退款");
        mAdapter = new ListFragmentPagerAdapter(getFragmentManager(), mFragments, tabs);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; this override only adds opening messages when the
        // title's right view is tapped.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right:
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The default -1 and any index outside the adapter's five pages are ignored, so an
                // unexpected value leaves the current tab.
                int index = data.getIntExtra("index", -1);
                if (index >= 0 && index < mAdapter.getCount()) {
                    mViewPager.setCurrentItem(index);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getNoReadMsg();
    }

    private void getNoReadMsg() {
        post(REQUEST_ID_MSG_NO_READ, "http://u.service.example/index.php/Api/Order/noUserReadTotal", null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_MSG_NO_READ:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    int totalUnread = JSONTools.getInt(data, "noCount");
                    int orderUnread = JSONTools.getInt(data, "noOrderCount");
                    int systemUnread = JSONTools.getInt(data, "noSysCount");
                    // Any positive count among the three switches the title icon to the unread
                    // badge; otherwise the normal message icon is restored.
                    if (totalUnread > 0 || orderUnread > 0 || systemUnread > 0) {
                        mBaseTitle.setRightIcon(R.mipmap.weidu);
                    } else {
                        mBaseTitle.setRightIcon(R.mipmap.xiaoxi);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }
}
