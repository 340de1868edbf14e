/*
 * Shows a list of services for either recharge or refund, chosen by the int extra type, and
 * returns the tapped service's id and name to the caller. initData first renders the JSON cached
 * under that type's SPHelper key, then getData posts to the matching endpoint. httpCallBack
 * reparses and re-caches only when the reply differs from the cached text. parseData turns each
 * array element into a ServiceBalance, stored as ItemObj for ItemTextAdapter.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.adapter.ItemTextAdapter;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.bean.ServiceBalance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description：充值活动，退款活动
 */

public class ServiceActivity extends BaseActivity {

    /**
     * Tag sent with post and matched in httpCallBack.
     */
    private final int REQUEST_ID_SERVICE_LIST = 8;

    private PullToRefreshListView mRefreshView;
    private ItemTextAdapter mAdapter;

    // 121 = recharge services, 122 = refund services
    private int listType;

    /**
     * Declared as ItemObj so ItemTextAdapter can display it, while parseData fills it with
     * ServiceBalance objects.
     */
    private List<ItemObj> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.select_service);

        // Defaults to 0 when the extra is absent; then neither switch here nor in getData matches,
        // so no cache is read and no request is posted.
        listType = getIntent().getIntExtra("type", 0);

        mList = new ArrayList<>();
        mAdapter = new ItemTextAdapter(this, mList);

        // Refresh is disabled and no refresh listener is set, so getData runs only from initData.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshView.setAdapter(mAdapter);

        switch (listType) {
            case 121:
                parseData(SPHelper.getString(this, "sp_service_list_recharge"));
                break;
            case 122:
                parseData(SPHelper.getString(this, "sp_service_list_refund"));
                break;
        }

        getData();
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the row position to index mList, treating row 0 as outside
                // the adapter's data.
                ItemObj item = mList.get(position - 1);
                Intent mIntent = new Intent();
                mIntent.putExtra("id", item.id);
                mIntent.putExtra("name", item.name);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    private void getData() {
        switch (listType) {
            case 121:
                post(REQUEST_ID_SERVICE_LIST, "http://api.example/index.php/Api/Account/getServerList", null);
                break;
            case 122:
                post(REQUEST_ID_SERVICE_LIST, "http://api.example/index.php/Api/Account/getRefundServerList", null);
                break;
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_SERVICE_LIST:
                if (responseCode == HttpManager.SUCCESS) {
                    switch (listType) {
                        case 121:
                            // Separate cache keys per type keep the recharge and refund lists from
                            // overwriting each other; the reply is parsed and stored only when it
                            // differs from the cached text.
                            String temp = SPHelper.getString(this, "sp_service_list_recharge");
                            if (!temp.equals(returnStr)) {
                                parseData(returnStr);
                                SPHelper.setString(this, "sp_service_list_recharge", returnStr);
                            }
                            break;
                        case 122:
                            temp = SPHelper.getString(this, "sp_service_list_refund");
                            if (!temp.equals(returnStr)) {
                                parseData(returnStr);
                                SPHelper.setString(this, "sp_service_list_refund", returnStr);
                            }
                            break;
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void parseData(String returnStr) {
        // Clearing first makes a reparse replace the rows shown from the cache instead of
        // appending to them.
        mList.clear();
        JSONArray data = JSONTools.parseArray(returnStr);
        for (int i = 0; i < data.length(); i++) {
            mList.add(new ServiceBalance(JSONTools.getJSONObject(data, i)));
        }
        mAdapter.notifyDataSetChanged();
    }

}
