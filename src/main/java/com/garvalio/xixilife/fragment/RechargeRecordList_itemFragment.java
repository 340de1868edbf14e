/*
 * Shows one tab of a user's recharge records as a paged, pull-to-refresh list and handles the
 * delete, cancel and pay actions for each record. The arguments give the tab, the user id and
 * GoodsType. GoodsType "4" or "5" selects which set of list, delete and cancel endpoints is
 * called, and which kind value is passed to each RechargeRecordBean. getData posts a page request,
 * and httpCallBack hands successful list responses to parseData. A successful delete or cancel
 * restarts the list from page 1. PageNum and lastView are shared between the click handlers and
 * the response handler.
 */
package com.garvalio.xixilife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshRecyclerView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.RechargeHLAcitvity;
import com.garvalio.xixilife.adapter.RechargeRecordAdapter;
import com.garvalio.xixilife.bean.RechargeRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 充值记录 - 列表
 */
public class RechargeRecordList_itemFragment extends BaseFragment {

    private int tabIndex;
    private String GoodsType;
    private PullToRefreshRecyclerView mRefreshView;
    private List<RechargeRecordBean> myList;
    private RechargeRecordAdapter myAdapter;
    /**
     * Next page to request. initData sets it to 1 before the first request, and parseData advances
     * it only after a response of at least 10 rows.
     */
    private int PageNum = 2;
    private int userId;
    private int itemPosition;
    private View lastView;

    /**
     * Request ids passed to post and matched in httpCallBack: one list, one delete and one cancel
     * id for each GoodsType.
     */
    private static final int REQUEST_RECHARGE_HUAFEI_ORDERLIST = 10086;
    private static final int REQUEST_RECHARGE_LIULIANG_ORDERLIST = 10010;
    private static final int REQUEST_RECHARGE_HUAFEI_DELETE = 1008611;
    private static final int REQUEST_RECHARGE_HUAFEI_CANCEL = 1008612;
    private static final int REQUEST_RECHARGE_LIULIANG_DELETE = 1001011;
    private static final int REQUEST_RECHARGE_LIULIANG_CANCEL = 1001012;

    public static RechargeRecordList_itemFragment newInstance(Bundle bundle) {
        RechargeRecordList_itemFragment mFragment = new RechargeRecordList_itemFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        return view;
    }

    @Override
    protected void initData() {
        // A missing argument gives tabIndex or userId the value -1. A tabIndex of -1 falls to the
        // default branch in getData and sends no filter.
        tabIndex = getArguments().getInt("type", -1);
        userId = getArguments().getInt("UserIDTemp", -1);
        GoodsType = getArguments().getString("GoodsType");
        myList = new ArrayList<RechargeRecordBean>();
        myAdapter = new RechargeRecordAdapter(mContext, myList);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(myAdapter);
        PageNum = 1;
        getData();
        showLoadingView(true);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        PageNum = 1;
        getData();
        showLoadingView(true);
    }

    /**
     * 删除订单
     *
     * @param id 订单id
     */
    private void orderDelete(String id) {
        if (lastView != null)
            lastView.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        // Only GoodsType "4" or "5" posts a request. The two ifs cannot both match, because a
        // string equals at most one of those values.
        params.put("telfareoId", id);
        if (GoodsType.equals("4"))
            post(REQUEST_RECHARGE_HUAFEI_DELETE, "http://api.example/index.php/Api/Ordertest/delhuafei", params);
        if (GoodsType.equals("5"))
            post(REQUEST_RECHARGE_LIULIANG_DELETE, "http://api.example/index.php/Api/Ordertest/delflow", params);
        showProgressDialog("");
    }

    /**
     * 取消订单
     *
     * @param id 订单id
     */
    private void orderCancel(String id) {
        if (lastView != null)
            lastView.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("telfareoId", id);
        if (GoodsType.equals("4"))
            post(REQUEST_RECHARGE_HUAFEI_CANCEL, "http://api.example/index.php/Api/Ordertest/cancelhuafei", params);
        if (GoodsType.equals("5"))
            post(REQUEST_RECHARGE_LIULIANG_CANCEL, "http://api.example/index.php/Api/Ordertest/cancelflow", params);
        showProgressDialog("");
    }

    /**
     * Every extra is built by string concatenation. The fields are already Strings, so the "" +
     * only turns a null into the text "null".
     */
    private void orderPay(RechargeRecordBean rechargeRecordBean) {
        Intent intent = new Intent();
        intent.setClass(mContext, RechargeHLAcitvity.class);
        intent.putExtra("goodsType", "" + GoodsType);
        intent.putExtra("goodsID", "" + rechargeRecordBean.wtelservicecategoodsId);
        intent.putExtra("orderID", "" + rechargeRecordBean.telfareoId);
        intent.putExtra("goodsPrice", "" + rechargeRecordBean.telservicecategoodsPrice);
        intent.putExtra("goodsPriceName", "" + rechargeRecordBean.goodsname);
        intent.putExtra("goodsNorms", "" + rechargeRecordBean.telservicecategoodsNorms);
        intent.putExtra("phoneStr", "" + rechargeRecordBean.telfareotelnumber);
        // The pay screen is started without a result, so finishing it does not reload this list by
        // itself.
        startActivity(intent);
    }

    @Override
    protected void initEvent() {
        // Pull-down restarts at page 1, so parseData clears the list. Pull-up sends the page that
        // parseData last advanced to.
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                PageNum = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        myAdapter.setOnViewClickListener(new RechargeRecordAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, String action, int position) {
                lastView = view;
                itemPosition = position;
                RechargeRecordBean rechargeRecordBean = myList.get(position);
                if ("cancel".equals(action)) {
                    // telfareoIsPay "1" or "3" deletes the record, "0" or "2" cancels it, and any
                    // other value does nothing. "confirm" opens the pay screen whatever the state.
                    if (rechargeRecordBean.telfareoIsPay.equals("1") || rechargeRecordBean.telfareoIsPay.equals("3")) {
                        orderDelete(rechargeRecordBean.telfareoId);
                    } else if (rechargeRecordBean.telfareoIsPay.equals("0") || rechargeRecordBean.telfareoIsPay.equals("2")) {
                        orderCancel(rechargeRecordBean.telfareoId);
                    }
                } else if ("confirm".equals(action)) {
                    orderPay(rechargeRecordBean);
                }
            }
        });


    }

    protected void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // Maps the tab index to the type value: 0→"", 1→"0", 2→"1", 3→"2". Other indexes add no
        // type entry.
        switch (tabIndex) {
            case 0:
                params.put("type", "");
                break;
            case 1:
                params.put("type", "0");
                break;
            case 2:
                params.put("type", "1");
                break;
            case 3:
                params.put("type", "2");
                break;
            default:
                break;
        }
        // userId is sent as text, so a missing argument sends "-1".
        params.put("uid", "" + userId);
        params.put("page", "" + PageNum);
        params.put("type ", "");

        // GoodsType "4" uses the first list endpoint and request id, "5" the second. Any other
        // value sends nothing.
        if (GoodsType.equals("4"))
            post(REQUEST_RECHARGE_HUAFEI_ORDERLIST, "http://api.example/index.php/Api/Ordertest/findhuafei", params);
        if (GoodsType.equals("5"))
            post(REQUEST_RECHARGE_LIULIANG_ORDERLIST, "http://api.example/index.php/Api/Ordertest/findflow", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Every response ends the pull indicator. A failed list request shows no message.
        mRefreshView.onRefreshComplete();
        if (requestId == REQUEST_RECHARGE_HUAFEI_ORDERLIST) {
            if (responseCode == HttpManager.SUCCESS) {
                parseData(returnStr);
            }
        }
        if (requestId == REQUEST_RECHARGE_LIULIANG_ORDERLIST) {
            if (responseCode == HttpManager.SUCCESS) {
                parseData(returnStr);
            }
        }
        if (requestId == REQUEST_RECHARGE_HUAFEI_DELETE || requestId == REQUEST_RECHARGE_HUAFEI_CANCEL || requestId == REQUEST_RECHARGE_LIULIANG_DELETE || requestId == REQUEST_RECHARGE_LIULIANG_CANCEL) {
            // Only delete and cancel responses re-enable the clicked view, because only those
            // requests disabled it.
            if (lastView != null)
                lastView.setClickable(true);
            if (responseCode == HttpManager.SUCCESS) {
                showToast("操作成功!");
                // After a successful delete or cancel, the list restarts at page 1 and shows the
                // refresh indicator.
                PageNum = 1;
                getData();
                mRefreshView.setRefreshing();
            } else {
                showToast(returnStr);
            }
        }
    }

    protected void parseData(String json) {
        // Page 1 replaces the list; later pages are appended.
        if (PageNum == 1) {
            myList.clear();
        }
        JSONArray data = JSONTools.parseArray(json);
        if (GoodsType.equals("4")) {
            for (int i = 0; i < data.length(); i++) {
                // The second argument is 1 for GoodsType "4" and 2 for "5". Any other GoodsType
                // adds no rows, but the checks below still run on the parsed array.
                myList.add(new RechargeRecordBean(JSONTools.getJSONObject(data, i), 1));
            }
        } else if (GoodsType.equals("5")) {
            for (int i = 0; i < data.length(); i++) {
                myList.add(new RechargeRecordBean(JSONTools.getJSONObject(data, i), 2));
            }
        }
        myAdapter.notifyDataSetChanged();
        if (myList.size() < 1) showEmptyView(true);
        // Example: a page-1 response of 12 rows enables pull-up and moves PageNum to 2. A page-2
        // response of 3 rows is then appended and turns pull-up off, leaving PageNum at 2.
        if (data.length() < 10) {// 不足10列的时候不进行上拉加载
            mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            PageNum++;
        }
    }
}
