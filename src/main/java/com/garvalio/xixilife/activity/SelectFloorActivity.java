/*
 * Lets the user pick one entry from a list fetched for a school and hands it back to the caller.
 * initData reads "school_id", binds MyAdapter to mList and posts one list request. httpCallBack
 * refills mList in place with an ItemObj for each reply object, built from uBanId and ban_name.
 * Tapping a row returns that ItemObj as the "item" extra with RESULT_OK and finishes. Because the
 * adapter shares the activity's list, notifyDataSetChanged after refilling is enough to redraw.
 */
package com.garvalio.xixilife.activity;

import android.app.Activity;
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
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ItemObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFloorActivity extends BaseActivity {

    private PullToRefreshListView mRefreshView;

    private List<ItemObj> mList;
    private MyAdapter mAdapter;

    private final int REQUEST_ID_FLOOR_LIST = 125;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.select_floor);
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);

        // A missing extra sends "0" as school_id.
        int school_id = getIntent().getIntExtra("school_id", 0);

        mList = new ArrayList<>();
        mAdapter = new MyAdapter(this, mList);
        mRefreshView.setAdapter(mAdapter);

        getFloorList(school_id);
    }

    private void getFloorList(int schoolId){
        Map<String, String> params = new HashMap<>();
        params.put("school_id", schoolId + "");//院校id
        post(REQUEST_ID_FLOOR_LIST, "https://u.host.example/index.php/Api/Sys/getBan", params);

        showLoadingView(true);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        mRefreshView.onRefreshComplete();
        switch (requestId){
            case REQUEST_ID_FLOOR_LIST:
                if (responseCode == HttpManager.SUCCESS){
                    if (mList == null)
                        mList = new ArrayList<>();
                    // Cleared in place rather than replaced, so MyAdapter, which holds this same
                    // list, sees the new rows.
                    mList.clear();
                    JSONArray data = JSONTools.parseArray(returnStr);
                    for (int i = 0; i < data.length(); i++){
                        JSONObject itemJson = JSONTools.getJSONObject(data, i);
                        ItemObj item = new ItemObj();
                        // Each row keeps the server's uBanId as its id and ban_name as the text
                        // MyAdapter shows.
                        item.id = JSONTools.getInt(itemJson, "uBanId");
                        item.name =JSONTools.getString(itemJson, "ban_name");
                        mList.add(item);
                    }
                    mAdapter.notifyDataSetChanged();
                }else {
                    showToast(returnStr);
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions from the refresh list run one ahead of mList, so position 1 maps
                // to mList index 0.
                ItemObj item = mList.get(position - 1);
                Intent mIntent = new Intent();
                // Passing an object through putExtra requires ItemObj to be Serializable or
                // Parcelable; the caller reads it back under "item".
                mIntent.putExtra("item", item);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * List adapter that shows each ItemObj's name in a single text row, reading the list reference
     * given to its constructor.
     */
    private class MyAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private List<ItemObj> mList;

        MyAdapter(Context context, List<ItemObj> data){
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mList = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; ItemObj ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids a findViewById
            // call on every bind.
            if (convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else {
                convertView = mInflater.inflate(R.layout.item_text_view, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.update(position);
            return convertView;
        }

        private class ViewHolder{
            TextView tv_text;

            ViewHolder(View itemView){
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            }

            void update(int position){
                // Reads the adapter's own list field, which is the same list the activity refills.
                ItemObj item = mList.get(position);
                tv_text.setText(item.name);
            }
        }
    }
}
