/*
 * Shows a paged list of device use records, with pull-down to reload from page one and pull-up to
 * load the next page. initData and reloadData reset the page to 1 and call getData, which posts
 * the current page number. httpCallBack then fills the shared mList that the adapter renders. The
 * page counter is advanced only in the callback, and only after a full page arrives, so getData
 * asks for the page after the last complete one.
 */
package com.garvalio.xixilife.activity;

import android.widget.ListView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.adapter.DeviceRecordAdapter;
import com.garvalio.xixilife.bean.DeviceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *   设备使用记录
 */
public class DeviceRecordActivity extends BaseActivity {
    private PullToRefreshListView mRefreshView;
    private DeviceRecordAdapter mAdapter;
    private List<DeviceRecord> mList;
    /**
     * Page number sent with the next request. It starts at 1 and only grows after a response with
     * at least ten rows.
     */
    private int page;

    private final int REQUEST_ID_RECORD=19;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.device_use_record);
        mList = new ArrayList<>();
        mAdapter = new DeviceRecordAdapter(this, mList);
        // Pull-up stays off until the first response shows that a full page came back.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(mAdapter);

        page = 1;
        // The request is posted before the loading view is shown; the reply arrives later through
        // httpCallBack.
        getData();
        showLoadingView(true);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        page = 1;
        getData();
        showLoadingView(true);
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page+"");
        post(REQUEST_ID_RECORD, "http://api.example/index.php/Api/Device/useDeviceRecord", params);
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });

    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Ends the refresh animation before any parsing, so it stops for every reply, including
        // errors.
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_RECORD:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONArray data = JSONTools.parseArray(returnStr);
                    // A first-page response replaces the list, which is how pull-down and reload
                    // discard older rows; later pages append.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemObj = JSONTools.getJSONObject(data, i);
                        mList.add(new DeviceRecord(itemObj));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Ten rows count as a full page. For example, page 1 returns 10 rows, so page
                    // becomes 2 and pull-up is enabled; if page 2 then returns 4 rows, page stays
                    // 2 and pull-up is switched off again.
                    if (data.length() < 10) {
                        // The empty view appears only when no rows remain after this response.
                        if (mList.size() < 1) {
                            showEmptyView(true);
                        }
                        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }
}
