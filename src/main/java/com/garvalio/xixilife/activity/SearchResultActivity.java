/*
 * Shows the devices that match a keyword within a school, both passed in as "keyword" and
 * "schoolID". initData builds the list, posts one search with the coordinates last saved in
 * preferences, and starts a location lookup that saves new coordinates under the same keys.
 * httpCallBack replaces the list contents from the reply and shows the empty view when no device
 * came back. Tapping a device opens DeviceDetailActivity with its id, and the title's right text
 * opens DeviceRecordActivity.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseActivity {

    private PullToRefreshRecyclerView mRefreshView;
    private List<Device> mDeviceList;
    private DeviceListAdapter mAdapter;

    private final int REQUEST_ID_SEARCH = 2;//搜索
    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_recycler_view);
        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("搜索结果");
        mBaseTitle.setRightText(R.string.device_use_record);
        mDeviceList = new ArrayList<>();
        // The adapter is given mDeviceList itself, so the callback refreshes it by clearing and
        // refilling that list in place.
        mAdapter = new DeviceListAdapter(this, mDeviceList, null, "");
        mRefreshView.setLayoutManager(new LinearLayoutManager(this));
        // Pull gestures are off; the list is loaded once, from initData.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshView.setAdapter(mAdapter);

        // A missing schoolID extra sends 0 as uUniversityId.
        int schoolID = getIntent().getIntExtra("schoolID", 0);
        String keyword = getIntent().getStringExtra("keyword");
        getData(schoolID, keyword);

        AMapUtil.getInstance().initLocation(this, new AMapUtil.OnLocationSuccessListener() {
            @Override
            public void onLocation(AMapLocation location) {
                // These saved coordinates are what getData reads; the search above is already
                // posted, so they only affect later searches.
                SPHelper.setDouble(SearchResultActivity.this, "sp_longitude", location.getLongitude());
                SPHelper.setDouble(SearchResultActivity.this, "sp_latitude", location.getLatitude());
            }
        });
    }

    private void getData(int schoolID, String keyword){
        // Both values fall back to 0 when no location has been saved yet.
        double longitude = SPHelper.getDouble(this, "sp_longitude", 0);
        double latitude = SPHelper.getDouble(this, "sp_latitude", 0);

        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("uUniversityId", "" + schoolID);
        params.put("sLng", "" + longitude);
        params.put("sLat", "" + latitude);
        post(REQUEST_ID_SEARCH, "https://u.host.example/index.php/Api/Device/searchDevice", params);

        showLoadingView(true);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Ends any refresh indicator whichever request returned and whether or not it succeeded.
        mRefreshView.onRefreshComplete();
        switch (requestId){
            case REQUEST_ID_SEARCH:
                if (responseCode == HttpManager.SUCCESS){
                    // Old results are cleared before parsing so the list holds only this reply's
                    // devices.
                    mDeviceList.clear();
                    JSONArray data = JSONTools.parseArray(returnStr);
                    for (int i = 0; i < data.length(); i++) {
                        mDeviceList.add(new Device(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty view appears only after a successful reply with no devices; a
                    // failure shows the server message instead.
                    if (mAdapter.getItemCount() < 1){
                        showEmptyView(true);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        mAdapter.setOnViewClickListener(new DeviceListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(String tag, int position, int childPos) {
                // Only the "common" tag opens the detail screen; other tags from the adapter are
                // ignored here.
                if ("common".equals(tag)){
                    gotoDetail(mDeviceList.get(position));
                }
            }
        });
    }

    private void gotoDetail(Device item){
        Intent mIntent = new Intent(this, DeviceDetailActivity.class);
        mIntent.putExtra("device_id", item.id);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_right:
                Intent mIntent = new Intent(this, DeviceRecordActivity.class);
                startActivity(mIntent);
                break;
        }
    }
}
