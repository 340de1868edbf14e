/*
 * Lists the user's service accounts with their totals, fetched fresh each time the screen opens
 * with no cache. When started with the boolean extra click set to true, tapping a row returns its
 * id, name and total to the caller; otherwise taps do nothing and the list is read-only. getData
 * posts the request and shows the loading view. httpCallBack parses the reply into ServiceBalance
 * objects, and the inner adapter renders each name with its total formatted by NumberUtil.format2.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ServiceBalance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ServiceBalanceActivity extends BaseActivity {

    /**
     * Tag sent with post and matched in httpCallBack.
     */
    private final int REQUEST_ID_SERVICE_BALANCE = 8;

    private PullToRefreshListView mRefreshView;
    private MyAdapter mAdapter;

    // whether tapping an item returns it as the result
    private boolean isClick;
    private List<ServiceBalance> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.service_balance);

        // Defaults to false, so callers that only want to view balances need not pass the extra.
        isClick = getIntent().getBooleanExtra("click", false);

        mList = new ArrayList<>();
        mAdapter = new MyAdapter(this, mList);

        // Refresh is disabled and no refresh listener is set, so the list loads once per launch.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshView.setAdapter(mAdapter);

        getData();
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isClick) {
                    // Subtracts one from the row position to index mList, treating row 0 as
                    // outside the adapter's data.
                    ServiceBalance item = mList.get(position - 1);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("id", item.id);
                    mIntent.putExtra("name", item.name);
                    // The total is returned as amount, so the caller gets the balance without
                    // another request.
                    mIntent.putExtra("amount", item.total);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });
    }

    private void getData() {
        post(REQUEST_ID_SERVICE_BALANCE, "http://api.example/index.php/Api/Account/getServerAccountList", null);
        showLoadingView(true);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Runs before the response code is checked, so both success and failure end any refresh
        // state.
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_SERVICE_BALANCE:
                // On failure the current rows are kept and returnStr is shown as a toast.
                if (responseCode == HttpManager.SUCCESS) {
                    parseData(returnStr);
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void parseData(String returnStr) {
        // Clearing first keeps a repeated reply from duplicating rows.
        mList.clear();
        JSONArray data = JSONTools.parseArray(returnStr);
        for (int i = 0; i < data.length(); i++) {
            mList.add(new ServiceBalance(JSONTools.getJSONObject(data, i)));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Renders each account as a name and formatted total in item_service_balance, reusing row
     * views through a ViewHolder kept in the view's tag.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<ServiceBalance> mList;

        MyAdapter(Context context, List<ServiceBalance> data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mList = data;
        }

        @Override
        public int getCount() {
            // Guards against a null list by reporting zero rows.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_service_balance, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.update(position);
            return convertView;
        }

        private class ViewHolder {

            TextView tv_name;
            TextView tv_text;

            ViewHolder(View itemView) {
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            }

            void update(int position) {
                ServiceBalance item = mList.get(position);
                tv_name.setText(item.name);
                // format2 turns the numeric total into the displayed balance text; the unformatted
                // value is what a click returns as amount.
                tv_text.setText(NumberUtil.format2(item.total));
            }
        }

    }

}
