/*
 * Takes a device order through payment: an order passed in the intent only has its account
 * balances loaded, while without one a new order is created from the device and good ids. The
 * radio group sets payType, a coupon picked in CouponActivity rewrites mOrder.payment, and the
 * confirm button posts both the full and payable amounts to the pay endpoint. The pay response is
 * dispatched by payType to Alipay, to WeChat, or straight to paySuccess for balance payments.
 * WeChat results come back through a broadcast receiver registered in initData and unregistered in
 * onDestroy, and Alipay results come back through the handler.
 */
package com.garvalio.xixilife.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.CouponBean;
import com.garvalio.xixilife.bean.Order;
import com.garvalio.xixilife.bean.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevicePayActivity extends BaseActivity {

    /**
     * Activity request code for the coupon picker, matched in onActivityResult. It has the same
     * value as REQUEST_ID_ORDER_MONEY, which is harmless because the two are checked in different
     * callbacks.
     */
    private final int REQUEST_CODE_SELECT_COUPON = 5;

    /**
     * HTTP request ids passed to post and matched in httpCallBack. They must differ from one
     * another so each response reaches its own branch.
     */
    private final int REQUEST_ID_ORDER_CREATE = 7;
    private final int REQUEST_ID_ORDER_MONEY = 5;
    private final int REQUEST_ID_ORDER_PAY = 6;

    private TextView tv_tips, tv_total, tv_good, tv_text, tv_amount;
    private ImageView iv_image;
    private Button btn_confirm;

    private RadioGroup rg_pay_type;
    private RadioButton rb_pay_weixin, rb_pay_alipay, rb_pay_app, rb_pay_service;

    private TextView tv_coupon;

    /**
     * Null until it arrives in the intent or the create-order response builds it. amount is the
     * list price and payment is what will be charged after any coupon.
     */
    private Order mOrder;
    /**
     * Payment method codes: 1 Alipay, 2 WeChat, 3 platform balance, 10 service-provider balance.
     * The same codes drive payOrder and the dispatch in httpCallBack.
     */
    private int payType = 10;
    /**
     * Zero means no coupon; cuId is sent only when this is above zero.
     */
    private int couponID;

    private IWXAPI wxApi;
    /**
     * Balances read from serverAccount and pingtaiAccount, shown in the two balance radio labels.
     */
    private double serviceMoney, appMoney;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_pay);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_amount = (TextView) findViewById(R.id.tv_amount);

        rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type);
        rb_pay_weixin = (RadioButton) findViewById(R.id.rb_pay_weixin);
        rb_pay_alipay = (RadioButton) findViewById(R.id.rb_pay_alipay);
        rb_pay_app = (RadioButton) findViewById(R.id.rb_pay_app);
        rb_pay_service = (RadioButton) findViewById(R.id.rb_pay_service);

        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_total = (TextView) findViewById(R.id.tv_total);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("支付");
        tv_tips.setText(String.format(ResUtil.getString(this, R.string.tips_pay), 5));
        mOrder = (Order) getIntent().getSerializableExtra("item");
        // An existing order only needs balances; otherwise the order must be created first, and
        // its response builds mOrder.
        if (mOrder != null) {
            getMoney("" + mOrder.id);
        } else {
            String deviceId = getIntent().getStringExtra("device_id");
            String goodId = getIntent().getStringExtra("good_id");
            createOrder(deviceId, goodId);
        }

        // Registered here so a WeChat result broadcast can reach this screen while it is open;
        // onDestroy removes it.
        registerReceiver(mBroadcastReceiver, new IntentFilter("broadcast_wx_result"));
    }

    /**
     * Handles the WeChat outcome relayed as a broadcast with code and msg extras. "0" completes
     * the payment, "-1" and "-2" replace msg with a failure or cancel text, and any other or empty
     * code keeps the msg extra as sent.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_wx_result".equals(action)) {
                // Closes the progress dialog that payOrder opened.
                cancelProgressDialog();

                String code = intent.getStringExtra("code");
                String msg = intent.getStringExtra("msg");

                if (!TextUtils.isEmpty(code)) {
                    if ("0".equals(code)) {
                        msg = "支付成功";
                        paySuccess();
                    } else if (code.equalsIgnoreCase("-1")) {
                        msg = "支付失败";
                    } else if (code.equalsIgnoreCase("-2")) {
                        msg = "用户取消了支付";
                    }
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        tv_coupon.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // Maps each radio id to the payType code sent to the server.
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pay_weixin:
                        payType = 2;
                        break;
                    case R.id.rb_pay_alipay:
                        payType = 1;
                        break;
                    case R.id.rb_pay_app:
                        payType = 3;
                        break;
                    case R.id.rb_pay_service:
                        payType = 10;
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                payOrder();
                break;
            // Opens the coupon picker with type 11. The order id is added only once an order
            // exists, and the choice comes back in onActivityResult.
            case R.id.tv_coupon:// 选择优惠券
                Intent mIntent = new Intent(this, CouponActivity.class);
                mIntent.putExtra("type", 11);
                Bundle bundle = new Bundle();
                if (mOrder != null) {
                    bundle.putInt("order_id", mOrder.id);
                }
                mIntent.putExtra("bundle", bundle);
                startActivityForResult(mIntent, REQUEST_CODE_SELECT_COUPON);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a confirmed result with data leaves the current coupon and amount
        // unchanged.
        if (requestCode == REQUEST_CODE_SELECT_COUPON && resultCode == RESULT_OK && data != null) {
            CouponBean item = null;
            Serializable itemObj = data.getSerializableExtra("item");
            if (itemObj != null && itemObj instanceof CouponBean) {
                item = (CouponBean) itemObj;
            }
            // A coupon result is ignored until an order exists.
            if (mOrder != null) {
                if (item != null) {
                    tv_coupon.setText(item.name);
                    couponID = item.id;
                    // Types 1 and 2 make the order free. Type 3 multiplies by rebate, so an amount
                    // of 20 with a rebate of 0.8 gives 16. Type 4 subtracts money, so 20 minus 5
                    // gives 15. Any other type keeps the previous payment.
                    switch (item.type) {
                        case 1:
                        case 2:
                            mOrder.payment = 0;
                            break;
                        case 3:
                            mOrder.payment = mOrder.amount * item.rebate;
                            break;
                        case 4:
                            mOrder.payment = mOrder.amount - item.money;
                            break;
                    }
                } else {
                    tv_coupon.setText("");
                    couponID = 0;
                    mOrder.payment = mOrder.amount;
                }
                // A fixed discount larger than the price goes negative; for example, 3 minus 5
                // gives -2, which is clamped to 0.
                if (mOrder.payment < 0) {
                    mOrder.payment = 0.0f;
                }
                tv_total.setText(NumberUtil.format2(mOrder.payment) + "元");
            }
        }
    }

    /**
     * Creates the order with type "1"; the response is handled under REQUEST_ID_ORDER_CREATE.
     */
    private void createOrder(String deviceId, String goodId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("dId", deviceId);
        params.put("dgId", goodId);
        post(REQUEST_ID_ORDER_CREATE, "http://api.example/index.php/Api/Order/addOrder", params);
        showProgressDialog("", true, false);
    }

    /**
     * Fetches the balances shown beside the two balance payment options for an order that already
     * exists.
     */
    private void getMoney(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("oId", orderId);
        post(REQUEST_ID_ORDER_MONEY, "http://api.example/index.php/Api/Account/getPayAccount", params);
        showProgressDialog("", true, false);
    }

    /**
     * Does nothing while mOrder is null. Otherwise it sends the order id, method, optional coupon
     * and both amounts formatted by format2.
     */
    private void payOrder() {
        if (mOrder != null) {
            if (payType == 0) {
                showToast("请选择支付方式");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("oId", "" + mOrder.id);
                params.put("payType", "" + payType);
                if (couponID > 0) {
                    params.put("cuId", "" + couponID);
                }
                params.put("oMoney", NumberUtil.format2(mOrder.amount));
                params.put("oPayMoney", NumberUtil.format2(mOrder.payment));
                post(REQUEST_ID_ORDER_PAY, "https://api.example/index.php/Api/Pay/payOrder", params, null, 30 * 1000);
                showProgressDialog("", true, false);
            }
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            // On success the order and balances are filled in, the views are refreshed and
            // broadcast_order_add announces the new order. On failure the screen is left because
            // there is no order to pay.
            case REQUEST_ID_ORDER_CREATE:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    mOrder = new Order(data);
                    serviceMoney = JSONTools.getDouble(data, "serverAccount");
                    appMoney = JSONTools.getDouble(data, "pingtaiAccount");
                    updateData();
                    sendBroadcast(new Intent("broadcast_order_add"));
                } else {
                    showToast(returnStr);
                    onBackPressed();
                }
                break;
            // On failure only a toast is shown, and updateData is not called.
            case REQUEST_ID_ORDER_MONEY:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    serviceMoney = JSONTools.getDouble(data, "serverAccount");
                    appMoney = JSONTools.getDouble(data, "pingtaiAccount");
                    updateData();
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_ORDER_PAY:
                if (responseCode == HttpManager.SUCCESS) {
                    // Each case returns instead of breaking. Alipay and WeChat continue in their
                    // own apps, while balance payments are already settled by the server's reply,
                    // so they complete at once.
                    switch (payType) {
                        case 1:
                            startAlipay(returnStr);
                            return;
                        case 2:
                            startWeChatPay(returnStr);
                            return;
                        case 3:
                        case 10:
                            showToast(returnStr);
                            paySuccess();
                            return;
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    /**
     * Announces the payment with broadcast_pay_success, opens the result screen for mOrder.id,
     * reports RESULT_OK and closes this screen.
     */
    private void paySuccess() {
        sendBroadcast(new Intent("broadcast_pay_success"));
        Intent intent = new Intent(this, DeviceResultActivity.class);
        intent.putExtra("order_id", mOrder.id);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Resets payment to the full amount and fills the order and balance views. Html.fromHtml
     * renders the balance suffix in grey.
     */
    private void updateData() {
        if (mOrder != null) {
            mOrder.payment = mOrder.amount;
            tv_good.setText(mOrder.name);
            tv_text.setText(mOrder.name + "约" + mOrder.runTime + "分钟");
            tv_amount.setText(NumberUtil.format2(mOrder.amount) + "元");
            tv_total.setText(NumberUtil.format2(mOrder.payment) + "元");
        }
        rb_pay_service.setText(Html.fromHtml("服务商余额支付<font color=#999999 size= 24px>（余额 " + NumberUtil.format2(serviceMoney) + "元）</font>"));
        rb_pay_app.setText(Html.fromHtml("平台余额支付<font color=#999999 size= 24px>（余额 " + NumberUtil.format2(appMoney) + "元）</font>"));
        // With no order or no service provider (serviceID of zero or less), the method is forced
        // to platform balance (3) and the service-balance option is disabled and greyed with its
        // alternate icons.
        if (mOrder == null || mOrder.serviceID <= 0) {
            payType = 3;
            rb_pay_app.setChecked(true);
            rb_pay_service.setEnabled(false);
            rb_pay_service.setText(R.string.pay_type_service_not);
            rb_pay_service.setCompoundDrawables(ResUtil.getDrawable(this, R.mipmap.fuwushang2), null, ResUtil.getDrawable(this, R.drawable.weixuanzhong), null);
            rb_pay_service.setTextColor(ResUtil.getColor(this, R.color.gray_normal));
        }
    }

    /**
     * 微信APP端支付
     */
    public void startWeChatPay(String jsonStr) {
        // A reply with fewer than the seven keys read below is not treated as a WeChat order: its
        // text is shown and the payment is completed directly.
        JSONObject data = JSONTools.parseJSON(jsonStr);
        if (data.length() < 7) {
            showToast(jsonStr);
            paySuccess();
        } else {
            String appid = JSONTools.getString(data, "appid");
            String partnerid = JSONTools.getString(data, "partnerid");
            String prepay_id = JSONTools.getString(data, "prepayid");
            String nonce_str = JSONTools.getString(data, "noncestr");
            String timeStamp = JSONTools.getString(data, "timestamp");
            String packageValue = JSONTools.getString(data, "package");
            String sign = JSONTools.getString(data, "sign");
            // The API object is created once and reused; registerApp runs on every call.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
            }
            wxApi.registerApp("YOUR_WX_APP_ID");
            // If WeChat is not installed, only a toast is shown and no request is sent.
            if (!wxApi.isWXAppInstalled()) {
                showToast("没有安装微信");
            } else {
                PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepay_id;
                req.nonceStr = nonce_str;
                req.timeStamp = timeStamp;
                req.sign = sign;
                req.packageValue = packageValue;
                // The outcome is handled by mBroadcastReceiver when a broadcast_wx_result intent
                // arrives.
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Message what value that marks an Alipay result for the handler.
     */
    private final int ALIPAY_PAY_FLAG = 505;

    /**
     * Created on the main thread during activity construction, so the Alipay result is handled
     * there. A resultStatus of "9000" completes the payment, and anything else only shows a
     * failure toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_PAY_FLAG:
                    cancelProgressDialog();
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        paySuccess();
                    } else {
                        showToast("支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * An empty JSON reply completes the payment directly. Otherwise the alipayStr order string is
     * paid with payV2, which blocks, so it runs on a new thread and hands its result map back
     * through the handler.
     */
    public void startAlipay(final String jsonStr) {
        JSONObject data = JSONTools.parseJSON(jsonStr);
        if (data.length() < 1) {
            showToast(jsonStr);
            paySuccess();
        } else {
            final String payInfo = JSONTools.getString(data, "alipayStr");
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(DevicePayActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = ALIPAY_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }
}
