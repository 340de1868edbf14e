package com.garvalio.xixilife.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.CitySelectActivity;
import com.garvalio.xixilife.activity.DeviceListActivity;
import com.garvalio.xixilife.activity.DeviceScanActivity;
import com.garvalio.xixilife.activity.HistorySearchActivity;
import com.garvalio.xixilife.activity.RechargeMenuActivity;
import com.garvalio.xixilife.adapter.HomeAdapter;
import com.garvalio.xixilife.bean.Banner;
import com.garvalio.xixilife.bean.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 首页：广告轮播和设备类型
 */
public class HomeFragment extends BaseFragment {

    private TextView tv_city;
    private TextView tv_search;
    private TextView tv_scan;
    private RecyclerView rv_home;

    private HomeAdapter mAdapter;
    private List<DeviceType> mList;

    private final int SPAN_COUNT = 3;
    private final int REQUEST_ID_BANNER = 51;
    private final int REQUEST_ID_DEVICE_TYPE = 52;
    private final int REQUEST_CODE_CITY = 53;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_scan = (TextView) view.findViewById(R.id.tv_scan);
        rv_home = (RecyclerView) view.findViewById(R.id.rv_home);
        return view;
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new HomeAdapter(mContext, mList);
        rv_home.setLayoutManager(new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL));
        rv_home.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        tv_city.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        // 广告点击由HomeAdapter自己打开网页
        mAdapter.setOnViewClickListener(new HomeAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(String tag, int position) {
                if ("item".equals(tag)) {
                    gotoDeviceType(mList.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        getData();
    }

    private void getData() {
        post(REQUEST_ID_BANNER, "http://api.example/index.php/Api/Sys/getBanner", getSchoolParams());
        post(REQUEST_ID_DEVICE_TYPE, "http://api.example/index.php/Api/Device/getDeviceCate", getSchoolParams());
    }

    private Map<String, String> getSchoolParams() {
        Map<String, String> params = new HashMap<>();
        params.put("school_id", "" + SPHelper.getInt(mContext, "sp_school_id", 0));
        return params;
    }

    private void gotoDeviceType(DeviceType item) {
        Intent mIntent;
        if (item.id == -100) {
            // 充值
            mIntent = new Intent(mContext, RechargeMenuActivity.class);
        } else {
            mIntent = new Intent(mContext, DeviceListActivity.class);
            mIntent.putExtra("deviceTypeID", item.id);
            mIntent.putExtra("device_type_name", item.name);
        }
        mIntent.putExtra("schoolID", SPHelper.getInt(mContext, "sp_school_id", 0));
        startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_city:
                startActivityForResult(new Intent(mContext, CitySelectActivity.class), REQUEST_CODE_CITY);
                break;
            case R.id.tv_search:
                startActivity(new Intent(mContext, HistorySearchActivity.class));
                break;
            case R.id.tv_scan:
                if (PermissionsActivity.checkPermission(getActivity(), "请允许APP使用相机", Manifest.permission.CAMERA)) {
                    startActivity(new Intent(mContext, DeviceScanActivity.class));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK && data != null) {
            tv_city.setText(data.getStringExtra("City"));
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_BANNER:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONArray data = JSONTools.parseArray(returnStr);
                    List<Banner> banners = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        banners.add(new Banner(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.updateBanner(banners);
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_DEVICE_TYPE:
                if (responseCode == HttpManager.SUCCESS) {
                    mList.clear();
                    JSONArray data = JSONTools.parseArray(returnStr);
                    for (int i = 0; i < data.length(); i++) {
                        mList.add(new DeviceType(JSONTools.getJSONObject(data, i)));
                    }
                    // 充值入口，之后用占位格补满最后一行
                    mList.add(newTile(-100, mContext.getString(R.string.recharge)));
                    while (mList.size() % SPAN_COUNT != 0) {
                        mList.add(newTile(-1, "敬请期待"));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private DeviceType newTile(int id, String name) {
        DeviceType item = new DeviceType(null);
        item.id = id;
        item.name = name;
        return item;
    }
}
