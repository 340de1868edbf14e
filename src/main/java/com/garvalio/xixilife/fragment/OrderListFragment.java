/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list and runs the order actions
 * offered by the list rows. The tab index from the arguments picks the server filter. getData
 * posts a page request, and httpCallBack fills mList, updates the adapter and decides whether
 * pull-up paging stays on. Row clicks in initEvent either open another screen or post a delete,
 * cancel or run request. A successful action, a pay-success broadcast and a detail screen that
 * asks for it each restart the list from page 1. page, lastView and itemPosition are shared
 * between the click handlers and the response handler.
 */
package com.garvalio.xixilife.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshRecyclerView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.DevicePayActivity;
import com.garvalio.xixilife.activity.DeviceProgressActivity;
import com.garvalio.xixilife.activity.OrderDetailActivity;
import com.garvalio.xixilife.adapter.OrderListAdapter;
import com.garvalio.xixilife.bean.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 功能：我的订单列表
 */
public class OrderListFragment extends BaseFragment {

    private PullToRefreshRecyclerView mRefreshView;
    private List<Order> mList;
    private OrderListAdapter mAdapter;
    /**
     * Next page to request. It is reset to 1 for a full reload and advanced only after a response
     * that held at least 10 rows.
     */
    private int page;
    private int tabIndex;
    /**
     * Row index and view of the last clicked action. They are kept so the response handler can
     * re-enable the view and, after a run request, find the order.
     */
    private int itemPosition;
    private View lastView;
    private boolean isRefresh;

    /**
     * REQUEST_CODE_DETAIL is used for screens started for a result. The other codes are ids passed
     * to post and matched in httpCallBack.
     */
    private final int REQUEST_CODE_DETAIL = 8;
    private final int REQUEST_ID_LIST = 18;
    private final int REQUEST_ORDER_DELETE = 33;
    private final int REQUEST_ORDER_CANCEL = 32;
    private final int REQUEST_ORDER_RUN = 31;

    public static OrderListFragment newInstance(Bundle args) {
        OrderListFragment frag = new OrderListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        return view;
    }

    @Override
    protected void initData() {
        // The "type" argument is the tab index, which getData maps to a server filter value.
        tabIndex = getArguments().getInt("type");
        mList = new ArrayList<Order>();
        mAdapter = new OrderListAdapter(mContext, mList);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(mAdapter);
        // page is set to 1 before the first request so that the response clears mList instead of
        // appending to it.
        page = 1;
        getData();
        showLoadingView(true);
        // The receiver is registered on mContext here and unregistered in onDestroy, so a
        // pay-success broadcast reloads this list for as long as the fragment exists.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("broadcast_pay_success"));
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) mContext.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        page = 1;
        getData();
        showLoadingView(true);
    }

    @Override
    protected void initEvent() {
        // Pull-down restarts from page 1, so the response replaces the list. Pull-up keeps page
        // where httpCallBack last advanced it, so the response is appended.
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        mAdapter.setOnViewClickListener(new OrderListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, String action, int position) {
                // These are stored before acting so the request methods can disable the view and
                // httpCallBack can re-enable it and look up the row.
                lastView = view;
                itemPosition = position;
                Order item = mList.get(position);
                if ("item".equals(action)) {
                    Intent mIntent = new Intent();
                    // Only an order with payState 1 and state 2 opens the progress screen; every
                    // other order opens the detail screen. Both are started with
                    // REQUEST_CODE_DETAIL so their result can trigger a reload.
                    if (item.payState == 1 && item.state == 2) {
                        mIntent.setClass(mContext, DeviceProgressActivity.class);
                    } else {
                        mIntent.setClass(mContext, OrderDetailActivity.class);
                    }
                    mIntent.putExtra("item", mList.get(position));
                    startActivityForResult(mIntent, REQUEST_CODE_DETAIL);
                } else if ("cancel".equals(action)) {
                    // This test runs first: payState 2 or 3, or state 3, deletes the order. In the
                    // next test && binds tighter than ||, so it means payState 0, or payState 1
                    // with state 1, which cancels. Any other combination does nothing.
                    if (item.payState == 2 || item.payState == 3 || item.state == 3) {
                        orderDelete(item.id + "");
                    } else if (item.payState == 0 || item.payState == 1 && item.state == 1) {
                        orderCancel(item.id + "");
                    }
                } else if ("confirm".equals(action)) {
                    // An unpaid order (payState 0) opens the pay screen with request code 0, which
                    // onActivityResult forwards but does not reload on. payState 1 with state 1
                    // posts a run request instead.
                    if (item.payState == 0) {
                        Intent mIntent = new Intent(mContext, DevicePayActivity.class);
                        mIntent.putExtra("item", item);
                        startActivityForResult(mIntent, 0);
                    } else if (item.payState == 1 && item.state == 1) {
                        orderRun(item.id + "");
                    }
                }
            }
        });
    }

    /**
     * 将结果转发给 OrderFragment，并在详情页要求时刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed only to the first OrderFragment held by this fragment manager, and
        // the loop stops there.
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof OrderFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
        // The list reloads only when a screen started with REQUEST_CODE_DETAIL finishes with
        // RESULT_OK and sets isRefresh to true. page is reset first so the response replaces the
        // rows.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            isRefresh = data.getBooleanExtra("isRefresh", false);
            if (isRefresh) {
                page = 1;
                getData();
                mRefreshView.setRefreshing();
            }
        }

    }

    /**
     * On the pay-success action this reloads from page 1 and shows the refresh indicator while the
     * request runs.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_pay_success".equals(intent.getAction())) {
                page = 1;
                getData();
                mRefreshView.setRefreshing();
            }
        }
    };


    /**
     * 获取数据接口
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // Maps the tab index to the server's type value: 0→"0", 1→"1", 2→"3", 3→"4", 4→"5". Any
        // other index sends no type parameter.
        switch (tabIndex) {
            case 0:
                params.put("type", "0");
                break;
            case 1:
                params.put("type", "1");
                break;
            case 2:
                params.put("type", "3");
                break;
            case 3:
                params.put("type", "4");
                break;
            case 4:
                params.put("type", "5");
                break;
            default:
                break;
        }
        params.put("page", page + "");
        post(REQUEST_ID_LIST, "http://api.example/index.php/Api/Order/getOrderList", params);
    }

    /**
     * 删除订单
     *
     * @param id 订单id
     */
    private void orderDelete(String id) {
        // The clicked view stays disabled until httpCallBack re-enables it, which happens when any
        // response arrives.
        if (lastView != null)
            lastView.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oId", id);
        post(REQUEST_ORDER_DELETE, "http://api.example/index.php/Api/Order/delOrder", params);
        showProgressDialog("");
    }

    /**
     * 取消订单
     *
     * @param id 订单id
     */
    private void orderCancel(String id) {
        // Same pattern as orderDelete, but the response is matched as REQUEST_ORDER_CANCEL.
        if (lastView != null)
            lastView.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oId", id);
        post(REQUEST_ORDER_CANCEL, "http://api.example/index.php/Api/Order/cancelOrder", params);
        showProgressDialog("");
    }

    /**
     * 执行设备
     *
     * @param id 订单id
     */
    private void orderRun(String id) {
        // Same pattern again; a successful response is handled as REQUEST_ORDER_RUN and opens the
        // progress screen.
        if (lastView != null)
            lastView.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oId", id);
        post(REQUEST_ORDER_RUN, "http://api.example/index.php/Api/Order/runDevice", params);
        showProgressDialog("");
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Every response, including action responses, ends the pull indicator and re-enables the
        // last clicked view.
        mRefreshView.onRefreshComplete();
        if (lastView != null)
            lastView.setClickable(true);
        switch (requestId) {
            case REQUEST_ID_LIST:
                if (responseCode == HttpManager.SUCCESS) {
                    // A page-1 response replaces the list; later pages are appended.
                    if (page == 1) {
                        mList.clear();
                    }
                    JSONArray data = JSONTools.parseArray(returnStr);
                    for (int i = 0; i < data.length(); i++) {
                        mList.add(new Order(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() < 1) showEmptyView(true);
                    // Worked example: page 1 returns 10 rows, so pull-up is enabled and page
                    // becomes 2. If page 2 then returns 4 rows, they are appended, pull-up is
                    // turned off and page stays at 2.
                    if (data.length() < 10) {// 不足10列的时候不进行上拉加载
                        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                        page++;
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ORDER_DELETE:
                if (responseCode == HttpManager.SUCCESS) {
                    // The server's text is shown as a toast on both outcomes. Only a success also
                    // reloads from page 1 with the refresh indicator.
                    showToast(returnStr);
                    page = 1;
                    getData();
                    mRefreshView.setRefreshing();
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ORDER_CANCEL:
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                    page = 1;
                    getData();
                    mRefreshView.setRefreshing();
                } else {
                    showToast(returnStr);
                }
                break;
            /*
            * 执行设备成功后跳转到 DeviceProgressActivity 并刷新列表，失败时只提示信息
            * */
            case REQUEST_ORDER_RUN:
                if (responseCode == HttpManager.SUCCESS) {
                    // The order is read at itemPosition before the reload request goes out. mList
                    // is cleared only when that page-1 response arrives.
                    Intent mIntent = new Intent(mContext, DeviceProgressActivity.class);
                    mIntent.putExtra("item", mList.get(itemPosition));
                    startActivityForResult(mIntent, REQUEST_CODE_DETAIL);

                    showToast(returnStr);
                    page = 1;
                    getData();
                    mRefreshView.setRefreshing();
                } else {
                    showToast(returnStr);
                }
                break;
            default:
                break;
        }
    }
}
