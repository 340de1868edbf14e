package com.garvalio.xixilife.fragment;

import android.app.Activity;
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
import com.garvalio.xixilife.adapter.CouponAdapter;
import com.garvalio.xixilife.bean.CouponBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 优惠券列表：type 101-未使用，102-已使用，103-已过期，111-选择订单可用的优惠券
 */
public class CouponFragment extends BaseFragment {

    private PullToRefreshRecyclerView mRefreshView;
    private CouponAdapter mAdapter;
    private List<CouponBean> mList;
    private int listType;

    private final int REQUEST_ID_COUPON = 41;

    public static CouponFragment newInstance(Bundle bundle) {
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        return view;
    }

    @Override
    protected void initData() {
        listType = getArguments().getInt("type");
        mList = new ArrayList<>();
        mAdapter = new CouponAdapter(mContext, mList, listType);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(mAdapter);
        getData();
        showLoadingView(true);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        getData();
        showLoadingView(true);
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        mAdapter.setOnViewClickListener(new CouponAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(String tag, int position) {
                // 选择模式：把选中的优惠券返回给支付界面
                if (listType == 111 && "item".equals(tag)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("item", mList.get(position));
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                }
            }
        });
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + listType);
        if (listType == 111) {
            params.put("order_id", "" + getArguments().getInt("order_id"));
        }
        post(REQUEST_ID_COUPON, "http://api.example/index.php/Api/User/getCoupon", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_COUPON:
                if (responseCode == HttpManager.SUCCESS) {
                    mList.clear();
                    JSONArray data = JSONTools.parseArray(returnStr);
                    for (int i = 0; i < data.length(); i++) {
                        mList.add(new CouponBean(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() < 1) {
                        showEmptyView(true);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }
}
