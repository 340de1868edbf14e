/*
 * Lets the user drill down a province, city and school hierarchy from one JSON payload and returns
 * the chosen School to the caller. initData shows the payload cached in SPHelper straight away and
 * then posts a request. httpCallBack reparses and re-caches only when the reply text differs from
 * the cache. parseData builds School trees in which each province's child list holds its cities
 * and each city's holds its schools. The click handler and onBackPressed share step, mList and the
 * two saved levels, so the adapter shows whichever level mList currently holds.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.School;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSchoolActivity extends BaseActivity {

    /**
     * Tag passed to post and matched in httpCallBack to route the reply to this screen's handling.
     */
    private final int REQUEST_ID_SCHOOL_LIST = 8;

    private PullToRefreshListView mRefreshView;
    private MyAdapter mAdapter;

    /**
     * Rows currently displayed; the adapter keeps this same list instance, so it is cleared and
     * refilled, never reassigned.
     */
    private List<School> mList;
    /**
     * Top level, kept so onBackPressed can restore it from the city level.
     */
    private List<School> mProvinceList;
    /**
     * Cities of the last tapped province, kept so going back from the school level can restore
     * them.
     */
    private List<School> mCityList;

    // 0 = provinces shown, 1 = cities shown, 2 = schools shown
    private int step;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.select_school);

        // Pull-to-refresh starts off; httpCallBack enables it only when no provinces were parsed.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);

        mList = new ArrayList<>();
        mProvinceList = new ArrayList<>();
        mCityList = new ArrayList<>();

        mAdapter = new MyAdapter(this, mList);
        mRefreshView.setAdapter(mAdapter);

        // Renders the cached payload before the network reply arrives, so a repeat visit shows the
        // list immediately.
        parseData(SPHelper.getString(this, "sp_school_list"));

        getData();
    }

    private void getData() {
        post(REQUEST_ID_SCHOOL_LIST, "http://api.example/index.php/Api/Sys/province", null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_SCHOOL_LIST:
                if (responseCode == HttpManager.SUCCESS) {
                    // Comparing the raw reply with the cached text avoids a reparse when nothing
                    // changed, which matters because parseData resets step and would throw the
                    // user back to the province list mid-selection.
                    String temp = SPHelper.getString(this, "sp_school_list");
                    if (!temp.equals(returnStr)) {
                        parseData(returnStr);
                        SPHelper.setString(this, "sp_school_list", returnStr);
                    }
                } else {
                    showToast(returnStr);
                }

                // With zero provinces, pulling from the start lets the user retry getData; once
                // data exists refresh is turned off again.
                mRefreshView.setMode(mProvinceList.size() > 0
                        ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
                break;
        }
    }

    private void parseData(String data) {
        // Reset to the province level because the whole hierarchy is rebuilt from scratch.
        step = 0;
        mList.clear();
        mProvinceList.clear();
        mCityList.clear();

        // Expected shape: an array of provinces with provinceId and province, each holding a city
        // array of cityId and cityName, each holding a school array of sId and sName.
        JSONArray provinceArray = JSONTools.parseArray(data);
        for (int i = 0; i < provinceArray.length(); i++) {
            JSONObject provinceObj = JSONTools.getJSONObject(provinceArray, i);
            int provinceID = JSONTools.getInt(provinceObj, "provinceId");
            String provinceName = JSONTools.getString(provinceObj, "province");
            School provinceItem = new School(provinceID, provinceName);

            JSONArray cityArray = JSONTools.getJSONArray(provinceObj, "city");
            List<School> cityList = new ArrayList<>();
            for (int j = 0; j < cityArray.length(); j++) {
                JSONObject cityObj = JSONTools.getJSONObject(cityArray, j);
                int cityID = JSONTools.getInt(cityObj, "cityId");
                String cityName = JSONTools.getString(cityObj, "cityName");
                School cityItem = new School(cityID, cityName);

                JSONArray schoolArray = JSONTools.getJSONArray(cityObj, "school");
                List<School> schoolList = new ArrayList<>();
                for (int k = 0; k < schoolArray.length(); k++) {
                    JSONObject schoolObj = JSONTools.getJSONObject(schoolArray, k);
                    int schoolID = JSONTools.getInt(schoolObj, "sId");
                    String schoolName = JSONTools.getString(schoolObj, "sName");
                    School schoolItem = new School(schoolID, schoolName);
                    schoolList.add(schoolItem);
                }

                cityItem.setChildList(schoolList);
                cityList.add(cityItem);
            }

            provinceItem.setChildList(cityList);
            mProvinceList.add(provinceItem);
        }

        // Only provinces are shown at first; lower levels are reached through each item's child
        // list.
        mList.addAll(mProvinceList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the clicked row position to index mList, treating row 0 as
                // outside the adapter's data.
                School item = mList.get(position - 1);
                // At step 0 the tapped province's cities replace the rows and are also saved in
                // mCityList for the back path; tapping a province moves step to 1 and shows its
                // cities.
                if (step == 0) {
                    mCityList.clear();
                    mCityList.addAll(item.getChildList());
                    mList.clear();
                    mList.addAll(item.getChildList());
                    mAdapter.notifyDataSetChanged();
                    mRefreshView.scrollTo(0, 0);
                } else if (step == 1) {
                    mList.clear();
                    mList.addAll(item.getChildList());
                    mAdapter.notifyDataSetChanged();
                    mRefreshView.scrollTo(0, 0);
                } else if (step == 2) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("item", item);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
                // Advances after each tap, so step goes 0 to 1 to 2 as the user descends.
                step++;
            }
        });

        // Only reachable after httpCallBack switched the mode to pull-from-start because the list
        // was empty.
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level instead of leaving: cities return to provinces, schools return to
        // the saved cities, and only at the province level does the activity close.
        if (step == 1) {
            mList.clear();
            mList.addAll(mProvinceList);
            mAdapter.notifyDataSetChanged();
            step--;
        } else if (step == 2) {
            mList.clear();
            mList.addAll(mCityList);
            mAdapter.notifyDataSetChanged();
            step--;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows each School's name in item_text_view, reusing row views through a ViewHolder stored in
     * the view's tag.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<School> mList;

        MyAdapter(Context context, List<School> data) {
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
                convertView = mInflater.inflate(R.layout.item_text_view, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.update(position);
            return convertView;
        }

        private class ViewHolder {

            TextView tv_text;

            ViewHolder(View itemView) {
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            }

            void update(int position) {
                School item = mList.get(position);
                tv_text.setText(item.name);
            }
        }

    }

}
