/*
 * Shows one device and the goods it offers, fetched by the "device_id" intent extra, and lets the
 * user choose a good and go to payment. initData sends the request, and httpCallBack parses the
 * reply into mDevice with its good list before calling updateData, which fills the views and sets
 * the title and panels by device state. Tapping a row records lastPosition, which btn_confirm uses
 * to open DevicePayActivity for a result; a RESULT_OK return closes this screen.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.picasso.ImageUtil;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.view.NoScrollListView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.adapter.DeviceGoodAdapter;
import com.garvalio.xixilife.bean.Device;
import com.garvalio.xixilife.bean.DeviceGood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备详情
 */
public class DeviceDetailActivity extends BaseActivity {

    /**
     * Request id that httpCallBack matches to pick out the device-detail reply.
     */
    private final int REQUEST_ID_DEVICE_DETAIL = 6;

    /**
     * Request code for the payment screen, checked again in onActivityResult.
     */
    private final int ACTIVITY_ORDER_PAY = 8;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_state;
    private TextView tv_distance;
    private TextView tv_tips;
    private Button btn_confirm;
    private Button btn_yuyue;
    private LinearLayout ll_running;
    private ImageView iv_running;
    private TextView tv_running;

    private NoScrollListView mListView;

    private Device mDevice;
    private DeviceGoodAdapter mGoodAdapter;

    /**
     * Index of the last tapped good row; it stays -1 until a row is tapped, and while it is -1
     * btn_confirm shows a toast instead of opening payment.
     */
    private int lastPosition = -1;

    // 1-购买，2-预约
    private int orderType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_detail);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        mListView = (NoScrollListView) findViewById(R.id.list_view);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_yuyue = (Button) findViewById(R.id.btn_yuyue);
        ll_running = (LinearLayout) findViewById(R.id.ll_running);
        iv_running = (ImageView) findViewById(R.id.iv_running);
        tv_running = (TextView) findViewById(R.id.tv_running);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.device_detail);

        String device_id = getIntent().getStringExtra("device_id");
        getData(device_id);
    }

    /**
     * 更新数据
     */
    private void updateData() {
        // mDevice stays null until a successful reply has been parsed, so a call before that
        // changes no views.
        if (null != mDevice) {
            tv_name.setText(mDevice.name);
            ImageUtil.loadUrl(this, mDevice.typeImage, iv_head);
            // 物品列表
            mGoodAdapter = new DeviceGoodAdapter(this, mDevice.getGoodList());
            mListView.setAdapter(mGoodAdapter);

            // Only state 1 leaves btn_confirm visible and the running panel hidden. States 2 to 5
            // hide the button and show the panel with an image and a message; 3 and 4 give the
            // same views, as do 2 and 5. A state outside 1 to 5 leaves the views as the layout or
            // an earlier update set them.
            switch (mDevice.state) {
                case 1:
                    // 空
                    tv_state.setText("空闲中");
                    tv_state.setTextColor(ResUtil.getColor(this, R.color.colorGreen));

                    btn_confirm.setVisibility(View.VISIBLE);
                    ll_running.setVisibility(View.GONE);
                    mBaseTitle.setTitle(R.string.device_detail);
                    break;
                case 2:
                    // 离线
                    tv_state.setText("离线");
                    tv_state.setTextColor(ResUtil.getColor(this, R.color.gray_normal));

                    btn_confirm.setVisibility(View.GONE);
                    ll_running.setVisibility(View.VISIBLE);
                    iv_running.setImageResource(R.mipmap.lixian);
                    tv_running.setText("正在努力寻找网络...");
                    mBaseTitle.setTitle("设备离线");
                    break;
                case 3:
                    // 锁定
                    tv_state.setText("锁定");
                    tv_state.setTextColor(ResUtil.getColor(this, R.color.colorRed));

                    btn_confirm.setVisibility(View.GONE);
                    ll_running.setVisibility(View.VISIBLE);
                    iv_running.setImageResource(R.mipmap.yunxingzhong);
                    tv_running.setText("设备使用中，请稍后再试...");
                    mBaseTitle.setTitle("设备使用中");
                    break;
                case 4:
                    // 运行中
                    tv_state.setText("运行中");
                    tv_state.setTextColor(ResUtil.getColor(this, R.color.colorRed));

                    btn_confirm.setVisibility(View.GONE);
                    ll_running.setVisibility(View.VISIBLE);
                    iv_running.setImageResource(R.mipmap.yunxingzhong);
                    tv_running.setText("设备使用中，请稍后再试...");
                    mBaseTitle.setTitle("设备使用中");
                    break;
                case 5:
                    // 故障
                    tv_state.setText("故障");
                    tv_state.setTextColor(ResUtil.getColor(this, R.color.gray_normal));

                    btn_confirm.setVisibility(View.GONE);
                    ll_running.setVisibility(View.VISIBLE);
                    iv_running.setImageResource(R.mipmap.lixian);
                    tv_running.setText("正在努力寻找网络...");
                    mBaseTitle.setTitle("设备离线");
                    break;
            }
        }
    }

    /**
     * @param device_id 设备ID
     */
    private void getData(String device_id) {
        Map<String, String> params = new HashMap<>();
        params.put("dId", device_id);
        post(REQUEST_ID_DEVICE_DETAIL, "http://api.example/index.php/Api/Device/getGoodsList", params);
        // The loading view is turned on once the request is queued; the reply arrives later in
        // httpCallBack.
        showLoadingView(true);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // The base class handles the reply first, then this screen parses it.
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_DEVICE_DETAIL:
                if (responseCode == HttpManager.SUCCESS) {
                    // The reply carries a "deviceInfo" object that builds the Device and a
                    // "goodsList" array that yields one DeviceGood per element in order; for
                    // example a three-element array gives goods at indexes 0, 1 and 2, matching
                    // list rows 0 to 2.
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    JSONObject infoObj = JSONTools.getJSONObject(data, "deviceInfo");
                    mDevice = new Device(infoObj);

                    JSONArray goodArray = JSONTools.getJSONArray(data, "goodsList");
                    List<DeviceGood> mGoodList = new ArrayList<>();
                    for (int i = 0; i < goodArray.length(); i++) {
                        mGoodList.add(new DeviceGood(JSONTools.getJSONObject(goodArray, i)));
                    }
                    mDevice.setGoodList(mGoodList);

                    updateData();
                } else {
                    // On failure the returned string is shown as a toast and mDevice keeps
                    // whatever it held before.
                    showToast(returnStr);
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        btn_confirm.setOnClickListener(this);
        btn_yuyue.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row's selected state is toggled; its position becomes the chosen
                // good and that good's content is shown as the tip.
                view.setSelected(!view.isSelected());
                lastPosition = position;
                tv_tips.setText("温馨提示：" + mDevice.getGoodList().get(position).content);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Example: after tapping row 1, lastPosition is 1 and the second good's id is
                // passed as a string together with the device id.
                if (lastPosition > -1) {
                    orderType = 1;
                    gotoPay(mDevice.id, "" + mDevice.getGoodList().get(lastPosition).id);
                } else {
                    showToast("请选择操作");
                }
                break;
            case R.id.btn_yuyue:
                orderType = 2;
                break;
        }
    }

    private void gotoPay(String deviceID, String goodID) {
        Intent mIntent = new Intent(this, DevicePayActivity.class);
        mIntent.putExtra("device_id", deviceID);
        mIntent.putExtra("good_id", goodID);
        // Started for a result so onActivityResult can react to a completed payment.
        startActivityForResult(mIntent, ACTIVITY_ORDER_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the payment screen closes this one; any other result returns here
        // with the selection unchanged.
        if (requestCode == ACTIVITY_ORDER_PAY && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }
}
