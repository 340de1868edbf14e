/*
 * Lists the devices of one type at one school in two groups from a single request: entries of the
 * "userDevice" array fill mCommonList and entries of "cateDevice" fill mAllList, both passed to
 * one DeviceListAdapter. The request is sent on start, on pull-to-refresh, on reload and when a
 * "broadcast_order_add" broadcast arrives, and it carries the last saved location. Tapping a
 * device row opens DeviceDetailActivity, while tapping a good inside a row opens DevicePayActivity
 * only when that device's state is 1. The title's right text opens the use-record screen.
 */
package com.garvalio.xixilife.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshRecyclerView;
import com.garvalio.baseframe.utils.AMapUtil;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.adapter.DeviceListAdapter;
import com.garvalio.xixilife.bean.Device;
import com.garvalio.xixilife.bean.DeviceGood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 型号设备列表
 */
public class DeviceListActivity extends BaseActivity {

    private final int REQUEST_ID_TYPE_DEVICE = 2;

    private PullToRefreshRecyclerView mRefreshView;
    private DeviceListAdapter mAdapter;

    /**
     * The same list objects are passed to the adapter in initData; httpCallBack clears and refills
     * them in place instead of replacing them.
     */
    private List<Device> mCommonList;
    private List<Device> mAllList;

    private int schoolID;
    /**
     * Both come from intent extras, default to 0, and are reused by each refetch.
     */
    private int deviceTypeID;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_recycler_view);
        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        String device_type_name = getIntent().getStringExtra("device_type_name");
        mBaseTitle.setTitle(device_type_name + "设备");
        mBaseTitle.setRightText(R.string.device_use_record);

        mCommonList = new ArrayList<>();
        mAllList = new ArrayList<>();
        mAdapter = new DeviceListAdapter(this, mCommonList, mAllList, device_type_name + "设备");
        mRefreshView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(mAdapter);

        schoolID = getIntent().getIntExtra("schoolID", 0);
        deviceTypeID = getIntent().getIntExtra("deviceTypeID", 0);
        // This first request goes out before the location callback below is registered, so it
        // sends whatever coordinates were saved earlier, or 0.0.
        getData(schoolID, deviceTypeID);
        showLoadingView(true);

        // 定位
        AMapUtil.getInstance().initLocation(this, new AMapUtil.OnLocationSuccessListener() {
            @Override
            public void onLocation(AMapLocation location) {
                // 保存定位信息
                SPHelper.setDouble(DeviceListActivity.this, "sp_longitude", location.getLongitude());
                SPHelper.setDouble(DeviceListActivity.this, "sp_latitude", location.getLatitude());
            }
        });

        // Registered here and unregistered in onDestroy, so the broadcast triggers a refetch only
        // while this activity is alive.
        registerReceiver(mBroadcastReceiver, new IntentFilter("broadcast_order_add"));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_order_add".equals(intent.getAction())) {
                getData(schoolID, deviceTypeID);
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        // 下拉刷新
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData(schoolID, deviceTypeID);
            }
        });
        // 列表点击事件
        mAdapter.setOnViewClickListener(new DeviceListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(String tag, int position, int childPos) {
                // The tag picks the list and the action: position indexes mCommonList or mAllList,
                // and childPos indexes that device's good list. For example ("all_item", 2, 0)
                // takes the first good of the third device in mAllList and opens payment if the
                // device's state is 1, and otherwise does nothing.
                switch (tag) {
                    case "common":
                        gotoDetail(mCommonList.get(position));
                        break;
                    case "common_item":
                        Device commonDevice = mCommonList.get(position);
                        DeviceGood commonGood = commonDevice.getGoodList().get(childPos);
                        if (commonDevice.state == 1) {
                            gotoPay(commonDevice.id, "" + commonGood.id);
                        }
                        break;
                    case "all":
                        gotoDetail(mAllList.get(position));
                        break;
                    case "all_item":
                        Device device = mAllList.get(position);
                        DeviceGood good = device.getGoodList().get(childPos);
                        if (device.state == 1) {
                            gotoPay(device.id, "" + good.id);
                        }
                        break;
                }
            }
        });
    }

    private void gotoDetail(Device item) {
        startActivity(new Intent(this, DeviceDetailActivity.class).putExtra("device_id", item.id));
    }

    /**
     * @param deviceID 设备ID
     * @param goodID   物品ID
     */
    private void gotoPay(String deviceID, String goodID) {
        Intent mIntent = new Intent(this, DevicePayActivity.class);
        mIntent.putExtra("device_id", deviceID);
        mIntent.putExtra("good_id", goodID);
        // Started without a result, so this list stays open after payment, unlike the detail
        // screen.
        startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right:
                // 使用记录
                Intent mIntent = new Intent(this, DeviceRecordActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        getData(schoolID, deviceTypeID);
        showLoadingView(true);
    }

    /**
     * @param schoolID 学校ID
     * @param typeID   设备类型ID
     */
    private void getData(int schoolID, int typeID) {
        // Reads the coordinates saved by the location callback, with 0.0 when none have been saved
        // yet.
        double longitude = SPHelper.getDouble(this, "sp_longitude", 0.0);
        double latitude = SPHelper.getDouble(this, "sp_latitude", 0.0);

        Map<String, String> params = new HashMap<>();
        // All values are sent as strings by concatenation; for example typeID 3 becomes "3" and a
        // longitude of 0.0 becomes "0.0".
        params.put("dcId", "" + typeID);
        params.put("uUniversityId", "" + schoolID);
        params.put("sLng", "" + longitude);
        params.put("sLat", "" + latitude);
        post(REQUEST_ID_TYPE_DEVICE, "http://api.example/index.php/Api/Device/getCateAllDevice", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // The pull-to-refresh indicator is ended on each reply, success or failure, before the
        // request id is checked.
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_TYPE_DEVICE:
                if (responseCode == HttpManager.SUCCESS) {
                    // The lists are cleared only on success, so a failed refresh keeps the old
                    // rows and just shows the toast.
                    mCommonList.clear();
                    mAllList.clear();

                    JSONObject data = JSONTools.parseJSON(returnStr);
                    JSONArray userDeviceArray = JSONTools.getJSONArray(data, "userDevice");
                    for (int i = 0; i < userDeviceArray.length(); i++) {
                        mCommonList.add(new Device(JSONTools.getJSONObject(userDeviceArray, i)));
                    }
                    JSONArray cateDeviceArray = JSONTools.getJSONArray(data, "cateDevice");
                    for (int i = 0; i < cateDeviceArray.length(); i++) {
                        mAllList.add(new Device(JSONTools.getJSONObject(cateDeviceArray, i)));
                    }
                    mAdapter.notifyDataSetChanged();

                    // The empty view is shown when the adapter reports no items after both arrays
                    // have been parsed.
                    if (mAdapter.getItemCount() < 1) {
                        showEmptyView(true);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }
}
