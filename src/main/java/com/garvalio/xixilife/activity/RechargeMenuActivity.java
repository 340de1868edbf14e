/*
 * Fetches the list of top-up categories once, when the data is set up, and shows them in a grid.
 * parseData replaces myList with the server's JSON array and notifies Myadapter, which binds each
 * cell from myList by position. Tapping a cell opens RechargePayActivity with that category's id
 * and name and the school id received from the launching intent.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.RechargeMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RechargeMenuActivity extends BaseActivity {

    private List<RechargeMenu> myList = new ArrayList<>();
    private final static int HTTPCALL_MENULIST = 100082;
    private Myadapter myadapter;
    private GridView menuGridView;
    /**
     * Stays -1 when the launching intent carries no "schoolID", and is passed on to
     * RechargePayActivity unchanged.
     */
    private int schoolId = -1;    //校园
    /**
     * Kept for inflating cells, loading images and starting the next activity from inside the
     * adapter.
     */
    private Context myContext;

    @Override
    protected void initView() {
        myContext = this;
        setContentView(R.layout.activity_recharge_menu);
        menuGridView = (GridView) findViewById(R.id.recharge_menu_gv);
    }

    @Override
    protected void initData() {
        schoolId = getIntent().getIntExtra("schoolID", -1);
        //标题
        mBaseTitle.setTitle("充值列表");
        mBaseTitle.setLeftText("返回");
        mBaseTitle.setLeftIcon(R.mipmap.fanhui);
        myadapter = new Myadapter();
        menuGridView.setAdapter(myadapter);
        // The response is handled asynchronously in httpCallBack; the loading view is shown right
        // after the request goes out.
        getData();
        //加载提示
        showLoadingView(true);
    }

    @Override
    protected void initEvent() {

    }

    private void getData() {
        // Posted with no parameters; the whole list comes back in one response.
        post(HTTPCALL_MENULIST, "http://api.example/index.php/Api/Device/getTelserviceCateList", null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        if (requestId == HTTPCALL_MENULIST) {
            if (responseCode == HttpManager.SUCCESS) {
                parseData(returnStr);
            } else {
                showToast(returnStr);
            }
        }
    }

    private void parseData(String returnStr) {
        JSONArray array = JSONTools.parseArray(returnStr);
        // Cleared first so that a repeated response replaces the list instead of adding
        // duplicates.
        myList.clear();
        for (int i = 0; i < array.length(); i++) {
            myList.add(new RechargeMenu(JSONTools.getJSONObject(array, i)));
        }
        myadapter.notifyDataSetChanged();
    }


    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myList == null ? 0 : myList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New cells are inflated and their views cached in a ViewHolder tag; recycled cells
            // reuse the cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(myContext, R.layout.item_recharge_menu, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_recharge_menu_iv);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_recharge_menu_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The image is loaded again on every bind, so a recycled cell shows the picture for
            // its new position.
            Picasso.with(myContext).load(myList.get(position).telserviceCateImg).into(viewHolder.imageView);
            viewHolder.textView.setText("" + myList.get(position).telserviceCateName);
            // The listener is set again on each bind, so a recycled cell opens the category at its
            // current position rather than its old one.
            convertView.findViewById(R.id.item_recharge_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(myContext, RechargePayActivity.class);
                    mIntent.putExtra("telserviceCateId", myList.get(position).telserviceCateId);
                    mIntent.putExtra("telserviceCateName", myList.get(position).telserviceCateName);
                    mIntent.putExtra("schoolID", schoolId);
                    myContext.startActivity(mIntent);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }
}
