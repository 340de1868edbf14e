/*
 * City picker. It lists cities from a local database in order of initial, filters them by name as
 * the user types, and offers the city found by AMap location. A chosen city goes back to the
 * caller as "City" and "CityId" extras with RESULT_OK, and the screen finishes. citys backs the
 * adapter and click positions, while allCitys keeps the full list to restore when the search is
 * cleared. A letter overlay is added to the window for the SideBar and removed in onDestroy.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.baseframe.region.CityInfo;
import com.garvalio.baseframe.region.DBManager;
import com.garvalio.baseframe.utils.AMapUtil;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.view.SideBar;
import com.garvalio.xixilife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySelectActivity extends BaseActivity {
    private EditText et_search;//搜索
    private LinearLayout ll_locate;//定位状态
    private Button btn_locate;//城市名称
    private SideBar indexBar;//侧标栏控件
    private TextView txtOverlay;//显示当前按下的字母
    private ListView lv;//列表
    /**
     * The adapter reads this list directly, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<CityInfo> citys = new ArrayList<>();//对应列表的数据
    /**
     * Replaced in initData by the full database list.
     */
    private List<CityInfo> allCitys = new ArrayList<>();//表中所有
    private MyAdapter adapter;//适配器
    private WindowManager mWindowManager;
    /**
     * True only after a location with a non-empty city name. It decides whether tapping the locate
     * row returns that city or locates again.
     */
    private boolean isLocationSuccess;//定位成功
    private Map<String, String> map;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_city_select);
        // WindowManager对象
        try {
            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup throws, the parent activity's window service is used instead.
            mWindowManager = (WindowManager) this.getParent().getSystemService(Context.WINDOW_SERVICE);
        }
        et_search = (EditText) findViewById(R.id.et_search);
        ll_locate = (LinearLayout) findViewById(R.id.ll_locate);
        btn_locate = (Button) findViewById(R.id.btn_locate);
        lv = (ListView) findViewById(R.id.lv_city);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        // Inflated without a parent, because it is added straight to the window rather than to the
        // layout.
        txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.item_caption_position, null);
        try {
            indexBar.setListView(lv);
            txtOverlay.setVisibility(View.INVISIBLE);
            // The overlay is neither focusable nor touchable, so touches still reach the list and
            // sidebar below.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            mWindowManager.addView(txtOverlay, lp);
            // The SideBar uses the overlay to show the letter being pressed. Any failure in this
            // block is printed and the screen goes on without it.
            indexBar.setTextView(txtOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始定位
     */
    private void getLocation() {
        // The row stays disabled until the callback turns it back on, so location requests do not
        // overlap.
        ll_locate.setClickable(false);
        btn_locate.setText("正在定位...");
        AMapUtil.getInstance().getLocation(new AMapUtil.OnLocationSuccessListener() {
            @Override
            public void onLocation(AMapLocation location) {
                ll_locate.setClickable(true);
                if (location != null) {
                    String city = location.getCity();//城市名称
                    // A null or empty city counts as failure, and the button offers to locate
                    // again.
                    if (city == null || "".equals(city)) {
                        isLocationSuccess = false;
                        btn_locate.setText("重新定位");
                    } else {
                        btn_locate.setText(city);
                        isLocationSuccess = true;
                        // Coordinates are saved only on this path; the first location started in
                        // initData does not store them.
                        SPHelper.setDouble(CitySelectActivity.this, "sp_longitude", location.getLongitude());//保存当前经度
                        SPHelper.setDouble(CitySelectActivity.this, "sp_latitude", location.getLatitude());//保存当前纬度
                    }
                    saveCity(location);
                }
            }
        });

    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("选择城市");
        mBaseTitle.setLeftText("");
        // The full list, in order of initial, is copied into citys so searchData can bring it
        // back.
        allCitys = DBManager.getInstance(this).getCityByInitial();//所有按首字母排序
        citys.addAll(allCitys);
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        // First location on entry. It is handled like getLocation, except that no coordinates are
        // saved.
        AMapUtil.getInstance().initLocation(this, new AMapUtil.OnLocationSuccessListener() {
            @Override
            public void onLocation(AMapLocation location) {
                ll_locate.setClickable(true);
                if (location != null) {
                    String city = location.getCity();//城市名称
                    if (city == null || "".equals(city)) {
                        isLocationSuccess = false;
                        btn_locate.setText("重新定位");
                    } else {
                        btn_locate.setText(city);
                        isLocationSuccess = true;
                    }
                    saveCity(location);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        ll_locate.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list as filtered, so it matches the row shown. Passing
                // the id lets setResult skip the database lookup.
                String cityID = citys.get(position).getId();
                String city =citys.get(position).getName();

                setResult(city,cityID);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change runs a new database query.
                searchData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (PermissionsActivity.checkPermission(this, "请允许APP获取定位", Manifest.permission.ACCESS_FINE_LOCATION)) {
        }
    }

    /**
     * 搜索
     */
    private synchronized void searchData(String search) {
        // A non-empty query shows the database matches by name; empty text restores the full list.
        if (StringUtil.notEmpty(search)) {
            List<CityInfo> temp = DBManager.getInstance(this).getCityByName(search);
            citys.clear();
            citys.addAll(temp);
        } else {
            citys.clear();
            citys.addAll(allCitys);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_locate:
                toLocate();
                break;
        }
    }

    /**
     * 重新定位
     */
    public void toLocate() {
        String city = btn_locate.getText().toString().trim();
        // After a successful location, the button text is the city name. It is returned with a
        // null id, which setResult then looks up.
        if (isLocationSuccess) {
            setResult(city, null);
        } else {
            getLocation();
        }
    }

    private void saveCity(AMapLocation location) {
    }

    private void setResult(String city, String cityId) {
        // An empty city is ignored. With a null id, the first database match by name is used, so
        // the name must exist in the database.
        if(!StringUtil.isEmpty(city)){
            if (cityId==null){
                List<CityInfo> temp = DBManager.getInstance(this).getCityByName(city);
                cityId=temp.get(0).getId();
            }
            hideKeyboard();
            Intent intent = new Intent();
            intent.putExtra("City",city);
            intent.putExtra("CityId", cityId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The overlay was added to the window, not the layout, so it has to be removed here.
        if (mWindowManager != null)
            mWindowManager.removeView(txtOverlay);
        super.onDestroy();
    }


    /**
     * 自定义适配器
     */
    class MyAdapter extends BaseAdapter implements SectionIndexer {
        Context context;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return citys.size();
        }

        @Override
        public Object getItem(int position) {
            return citys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only for
            // new rows.
            Holder holder = null;
            if (null == convertView) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_city_select, null);
                holder.initialText = (TextView) convertView.findViewById(R.id.tv_initial);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CityInfo city = citys.get(position);
            String initial = city.getInitial();
            // A letter header appears on the first row and on any row whose initial differs from
            // the row before it. For initials A, A, B, headers show on rows 0 and 2. This needs
            // the rows grouped by initial.
            if (position == 0) {
                holder.initialText.setVisibility(View.VISIBLE);
                holder.initialText.setText(initial);
            } else {
                String previousInitial = citys.get(position - 1).getInitial();
                // A null initial on the row before always shows a header.
                if (null != previousInitial && previousInitial.equals(initial)) {
                    holder.initialText.setVisibility(View.GONE);
                } else {
                    holder.initialText.setVisibility(View.VISIBLE);
                    holder.initialText.setText(initial);
                }
            }
            holder.nameText.setText(city.getName());
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear search for the first row whose initial begins with the section character. For
            // section 'B', it returns the index of the first city whose initial starts with B, or
            // -1 if there is none.
            for (int i = 0; i < citys.size(); i++) {
                char firstChar = citys.get(i).getInitial().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Row views cached in each row's tag by getView.
     */
    public class Holder {
        TextView initialText;
        TextView nameText;
    }


}
