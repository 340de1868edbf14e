/*
 * Shows a running device order and polls the server for its state until it ends. The order comes
 * from the intent, or only its id does, in which case the detail is fetched into a placeholder
 * order. initData starts a spinning animation, queries the state once and starts a timer that
 * queries again each minute. A state code of 0 closes the screen with index 3 and a pay-success
 * broadcast, and the timer running out closes it with isRefresh.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceProgressActivity extends BaseActivity {

    /**
     * Request ids matched in httpCallBack.
     */
    private final int REQUEST_ID_DEVICE_STATE = 66;
    private final int REQUEST_ID_ORDER_DETAIL = 67;

    private ImageView iv_progress;
    private TextView tv_time, tv_name, tv_state, tv_good, tv_text, tv_amount, tv_content;

    /**
     * Either the full order from the intent, or a placeholder that holds only the id until
     * parseJson fills it.
     */
    private Order item;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_progress);

        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("设备进度");

        item = (Order) getIntent().getSerializableExtra("item");
        // Without an order or a nonzero id the screen closes at once, before the animation or any
        // polling starts.
        if (item == null) {
            int orderID = getIntent().getIntExtra("order_id", 0);
            if (orderID == 0) {
                finish();
                return;
            } else {
                // An empty order carrying only the id, so getData can send oId before the detail
                // arrives.
                item = new Order(null);
                item.id = orderID;
                getOrder();
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        iv_progress.startAnimation(animation);

        getData();
        mCountDownTimer.start();
    }

    @Override
    protected void initEvent() {

    }

    // Polls the device state every minute for up to two hours
    private CountDownTimer mCountDownTimer = new CountDownTimer(2 * 60 * 60 * 1000, 60 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getData();
        }

        // After 2 * 60 * 60 * 1000 = 7,200,000 ms the screen returns isRefresh and closes.
        @Override
        public void onFinish() {
            Intent mIntent = new Intent();
            mIntent.putExtra("isRefresh", true);
            setResult(RESULT_OK, mIntent);
            onBackPressed();
        }
    };

    /**
     * Posts the order id to the device-state endpoint and shows the loading view; the reply
     * arrives in httpCallBack.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("oId", "" + item.id);
        post(REQUEST_ID_DEVICE_STATE, "http://api.example/index.php/Api/Order/deviceState", params);
        showLoadingView(true);
    }

    private void getOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("oId", "" + item.id);
        post(REQUEST_ID_ORDER_DETAIL, "http://api.example/index.php/Api/Order/getOrderDetail", params);
        showLoadingView(true);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_DEVICE_STATE:// 查看设备状态
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    String msg = JSONTools.getString(data, "dStateMsg");
                    int state = JSONTools.getInt(data, "dStateCode");
                    // State 0 ends the run: it returns index 3, broadcasts broadcast_pay_success,
                    // stops polling and finishes. updateData still runs afterwards on the closing
                    // screen.
                    if (state == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("index", 3);
                        setResult(RESULT_OK, intent);
                        sendBroadcast(new Intent("broadcast_pay_success"));
                        mCountDownTimer.cancel();
                        finish();
                    }
                    updateData(msg);
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_ORDER_DETAIL:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    // Fills the placeholder order; the empty msg makes updateData fall back to
                    // item.msg for the state text.
                    item.parseJson(data);
                    updateData("");
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    /**
     * A nonempty msg overrides the time and state views. The content lists the payment only if it
     * is above zero, then the method, then the times, which are seconds multiplied by 1000
     * (1,600,000,000 becomes 1,600,000,000,000 ms), and finally the order number.
     */
    private void updateData(String msg) {
        if (StringUtil.notEmpty(msg)) {
            tv_time.setText(msg);
            tv_state.setText(msg);
        }

        if (item != null) {
            tv_name.setText(item.typeName);
            if (StringUtil.isEmpty(msg)) {
                tv_state.setText(item.msg);
            }
            tv_good.setText(item.deviceName);
            tv_text.setText(item.name + "约" + item.runTime + "分钟");
            tv_amount.setVisibility(View.GONE);
            StringBuilder stringBuilder = new StringBuilder();
            if (item.payment > 0) {
                stringBuilder.append("支付金额：");
                stringBuilder.append(NumberUtil.format2(item.payment));
                stringBuilder.append("元");
            }
            // Uses the same codes as payType in DevicePayActivity; an unknown code adds no line.
            switch (item.payWay) {
                case 1:
                    stringBuilder.append("\n支付方式：支付宝");
                    break;
                case 2:
                    stringBuilder.append("\n支付方式：微信");
                    break;
                case 3:
                    stringBuilder.append("\n支付方式：平台余额");
                    break;
                case 10:
                    stringBuilder.append("\n支付方式：服务商余额");
                    break;
            }
            if (item.addTime > 0) {
                stringBuilder.append("\n");
                stringBuilder.append("下单时间：");
                stringBuilder.append(TimeUtil.format(item.addTime * 1000, "yyyy.MM.dd HH:mm"));
            }
            if (item.payTime > 0) {
                stringBuilder.append("\n");
                stringBuilder.append("开始时间：");
                stringBuilder.append(TimeUtil.format(item.payTime * 1000, "yyyy.MM.dd HH:mm"));
            }
            stringBuilder.append("\n订单编号：" + item.orderNumber);
            tv_content.setText(stringBuilder.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the timer so no further ticks post requests once the screen is left.
        mCountDownTimer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here too for exits that do not pass through onBackPressed.
        mCountDownTimer.cancel();
        super.onDestroy();
    }
}
