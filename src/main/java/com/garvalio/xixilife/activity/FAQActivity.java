/*
 * Lists FAQ articles and opens one as web text when it is tapped. The list is first drawn from the
 * JSON cached under "sp_faq", so something shows before the network reply. getData then fetches
 * the article list, and httpCallBack redraws and re-caches only when the reply differs from the
 * cache. update is the one place that turns a JSON array into ItemObj rows in the shared mList.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题
 */
public class FAQActivity extends BaseActivity {
    private PullToRefreshListView mRefreshView;
    private ItemTextAdapter mAdapter;
    private List<ItemObj> mList;

    private final int REQUEST_ID_FAQ = 9;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refresh_list_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.FAQ);
        mList = new ArrayList<>();
        mAdapter = new ItemTextAdapter(this, mList);
        // Pulling in both directions is turned off, so the list only refreshes when the screen is
        // entered.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshView.setAdapter(mAdapter);

        update(SPHelper.getString(this, "sp_faq"));
        getData();
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset of one matches a list view that reports positions with a leading
                // header row: position 1 maps to mList index 0.
                ItemObj item = mList.get(position - 1);
                Intent mIntent=new Intent(FAQActivity.this, WebTextActivity.class);
                mIntent.putExtra("base_title","常见问题");
                mIntent.putExtra("Web_Title",item.name);
                // Appending an empty string converts the value to a String for the extra.
                mIntent.putExtra("Web_html",item.value+"");
                startActivity(mIntent);
            }
        });
    }

    private void getData() {
        post(REQUEST_ID_FAQ, "http://api.example/index.php/Api/Sys/article", null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_FAQ:
                if (responseCode == HttpManager.SUCCESS) {
                    String cachedFaq = SPHelper.getString(this, "sp_faq");
                    // Comparing the raw reply with the cache skips rebuilding the list when
                    // nothing has changed.
                    if (!cachedFaq.equals(returnStr)) {
                        update(returnStr);
                        SPHelper.setString(this, "sp_faq", returnStr);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void update(String returnStr) {
        // Clearing first makes each call a full replacement. Running it for the cache and then for
        // a newer reply leaves no duplicates.
        mList.clear();
        JSONArray data = JSONTools.parseArray(returnStr);
        for (int i = 0; i < data.length(); i++) {
            JSONObject itemObj = JSONTools.getJSONObject(data, i);

            // Each array element gives its aId, aTitle and aContext, in that order, to the ItemObj
            // constructor.
            int id = JSONTools.getInt(itemObj, "aId");
            String title = JSONTools.getString(itemObj, "aTitle");
            String content = JSONTools.getString(itemObj, "aContext");
            mList.add(new ItemObj(id, title,content));
        }
        mAdapter.notifyDataSetChanged();
    }
}
