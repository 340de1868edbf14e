/*
 * Lists wallet records in a pull-to-refresh list, one page per request. The first page shows at
 * once from the copy cached in preferences under sp_wallet_record, and is then fetched from the
 * server. page names the next page to request: pull-down resets it to 1, and each successful reply
 * advances it. parseData clears the list only when page is 1, and it enables pull-up only when a
 * reply holds at least ten records. MyAdapter reads the same list object, so notifyDataSetChanged
 * after parseData redraws the rows.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.WalletRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WalletDetailActivity extends BaseActivity {

    private PullToRefreshListView mRefreshView;
    private List<WalletRecord> mList;
    private MyAdapter mAdapter;

    /**
     * The next page to fetch, starting at 1. parseData also uses it to decide whether to replace
     * or append.
     */
    private int page;

    private final int REQUEST_ID_WALLET_RECORD = 8;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);

    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.wallet_detail);

        mList = new ArrayList<>();
        mAdapter = new MyAdapter(this, mList);
        // Only pull-down is allowed until a full page arrives.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setAdapter(mAdapter);

        page = 1;
        // The cached first page is parsed while page is still 1, so it replaces the list instead
        // of being appended.
        parseData(SPHelper.getString(this, "sp_wallet_record"));
        getData();
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the reply replace the list and lets it refresh the cache.
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current value of page, which was already advanced past the
                // last page loaded.
                getData();
            }

        });


    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        post(REQUEST_ID_WALLET_RECORD, "https://api.example/index.php/Api/Account/getAccountRecord", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Ends the refresh animation on every reply, whether it succeeded or failed.
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_WALLET_RECORD:
                if (responseCode == HttpManager.SUCCESS) {
                    parseData(returnStr);
                    String temp = SPHelper.getString(this, "sp_wallet_record");
                    // Only a first-page reply that differs from the cache is stored, so page one
                    // is the only page ever cached.
                    if (!temp.equals(returnStr) && page == 1) {
                        SPHelper.setString(this, "sp_wallet_record", returnStr);
                    }
                    // Advanced after parseData, which still needs the page this reply belongs to.
                    // For example, a reply for page 1 clears the list, then page becomes 2 for the
                    // next pull-up.
                    page++;
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void parseData(String returnStr) {
        // Page 1 replaces the list; later pages are appended to it.
        if (page == 1) {
            mList.clear();
        }
        JSONArray data = JSONTools.parseArray(returnStr);
        for (int i = 0; i < data.length(); i++) {
            mList.add(new WalletRecord(JSONTools.getJSONObject(data, i)));
        }
        mAdapter.notifyDataSetChanged();

        // A page with fewer than 10 records is treated as the last, so only pull-down stays
        // enabled. For example, 7 records means no pull-up, while 10 records allows fetching the
        // next page.
        if (data.length() < 10) {
            mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<WalletRecord> mList;

        MyAdapter(Context context, List<WalletRecord> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mList != null) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and gets
            // one.
            if (convertView != null) {
                mHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_wallet_detail, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }
            mHolder.update(position);
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_time;
            private TextView tv_text;

            ViewHolder(View convertView) {
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            }

            void update(final int position) {
                WalletRecord item = mList.get(position);
                tv_name.setText(item.name);
                // A positive amount gets a leading plus. Zero or a negative amount keeps its own
                // text, and 元 follows the number.
                tv_text.setText((item.money > 0 ? "+" : "") + item.money + "元");
                // The record time is in seconds; multiplying by 1000 turns it into milliseconds.
                tv_time.setText(TimeUtil.format(item.time * 1000L, "yyyy-MM-dd HH:mm:ss"));
            }
        }
    }

}
