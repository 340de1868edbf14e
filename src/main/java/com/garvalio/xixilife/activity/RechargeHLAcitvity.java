/*
 * Shows a phone-credit or data top-up order passed in through intent extras, asks the server for
 * coupons, and on confirm fetches signed payment parameters for the chosen method and hands them
 * to the WeChat or Alipay SDK. Clicks on the radio buttons set isAliPay, which decides the request
 * id loadData posts with. httpCallBack routes each response by that id to payWeChat, payAlipay or
 * parseData. A WeChat result arrives as the "broadcast_wx_result" broadcast registered in
 * initData. An Alipay result comes back from a worker thread through handler, which on status 9000
 * sets RESULT_OK and finishes.
 */
package com.garvalio.xixilife.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 话费和流量充值最后的支付页面
 */
public class RechargeHLAcitvity extends BaseActivity implements View.OnClickListener {
    //下单时确定的商品ID和商品类型(Type为4是话费，5是流量)和生成的订单ID
    private String GoodsType, GoodsID, OrderID, GoodsPriceName, GoodsReallyPrice, PhoneStr, GoodsNorms;
    /**
     * Each post carries one of these ids so httpCallBack can tell the three responses apart; they
     * must stay distinct.
     */
    private final int REQUEST_ID_RECHARGE_YOUHUI_HUAFEI_LIULIANG = 100088;     //获取优惠券
    private final int REQUEST_ID_RECHARGE_WXPAY = 1008611;     //获取微信支付参数接口
    private final int REQUEST_ID_RECHARGE_ALIPAY = 10008611;     //获取支付宝支付参数的接口
    private TextView tvKind, tvMoneyName, tvPhone, tvYouhui, tvRealyMoney;
    private RadioButton weChatButton, alipayButton;
    private Button confirmButton;
    /**
     * Starts false, so confirming without touching either radio button takes the WeChat path.
     */
    private boolean isAliPay;
    private IWXAPI wxApi;
    //支付宝支付结果的消息标识
    private static final int ALIPAY_PAY_FLAG = 5;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_recharge_hf);
        tvKind = (TextView) findViewById(R.id.infor_tv_hflx);
        tvMoneyName = (TextView) findViewById(R.id.infor_tv_hfnr);
        tvPhone = (TextView) findViewById(R.id.tv_phone_recharge);
        tvYouhui = (TextView) findViewById(R.id.tv_youhui1);
        tvRealyMoney = (TextView) findViewById(R.id.tv_money_really);
        weChatButton = (RadioButton) findViewById(R.id.rb_pay_weixin_recharge);
        alipayButton = (RadioButton) findViewById(R.id.rb_pay_alipay_recharge);
        confirmButton = (Button) findViewById(R.id.btn_confirm_recharge);
    }

    @Override
    protected void initData() {
        // goodsType must be supplied, because it is compared with equals here and in loadData with
        // no null check.
        GoodsType = getIntent().getStringExtra("goodsType");
        GoodsID = getIntent().getStringExtra("goodsID");
        OrderID = getIntent().getStringExtra("orderID");
        GoodsPriceName = getIntent().getStringExtra("goodsPriceName");
        GoodsReallyPrice = getIntent().getStringExtra("goodsPrice");
        PhoneStr = getIntent().getStringExtra("phoneStr");
        GoodsNorms=getIntent().getStringExtra("goodsNorms");
        // "4" shows the phone-credit label; any other value, "5" included, shows the data label.
        tvKind.setText("" + (GoodsType.equals("4") ?
                "话费充值" : "流量充值"));
        tvMoneyName.setText("面值：" + GoodsPriceName);
        tvPhone.setText("" + PhoneStr);
        tvYouhui.setText("没有可用的优惠券");
        tvRealyMoney.setText("￥:" + GoodsReallyPrice + "元");
        //注册微信支付结果广播
        IntentFilter mFilter = new IntentFilter("broadcast_wx_result");
        // Registered here so the WeChat result sent after payWeChat reaches mBroadcastReceiver.
        registerReceiver(mBroadcastReceiver, mFilter);
        // Coupons are requested only when both the order id and the goods id came in the intent.
        if (OrderID != null && GoodsID != null) {
            //加载优惠券信息数据
            loadData(0);
        }
    }

    @Override
    protected void initEvent() {
        weChatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * action 0 loads coupons, 1 fetches Alipay parameters and 2 fetches WeChat parameters; any
     * other value posts nothing.
     */
    protected void loadData(int action) {
        Map<String, String> params = new HashMap<>();
        switch (action) {
            case 0:
                //加载优惠券数据
                if (GoodsType.equals("4")) {
                    params.put("cwtelservicecategoodsId ", GoodsID);
                    params.put("telfareoId", OrderID);
                    post(REQUEST_ID_RECHARGE_YOUHUI_HUAFEI_LIULIANG, "http://api.example/index.php/Api/User/usefareCoupon", params);
                } else if (GoodsType.equals("5")) {
                    params.put("cwtelservicecategoodsId ", GoodsID);
                    params.put("teltrafficoId", OrderID);
                    post(REQUEST_ID_RECHARGE_YOUHUI_HUAFEI_LIULIANG, "http://api.example/index.php/Api/User/usetrafficCoupon", params);
                }
                break;
            case 1:
                //加载支付宝支付的参数
                params.put("CouponcateId", "");
                // The "" + concatenation turns a missing extra into the text "null", so with no
                // goodsPrice PayMoney is sent as "null".
                params.put("PayMoney", ""+GoodsReallyPrice);
                // Goods type "4" is sent as chargetype "1"; every other type is sent as "2".
                params.put("chargetype", ""+ (GoodsType.equals("4")?"1":"2"));
                params.put("cuId", "");
                params.put("orderId", ""+OrderID);
                // payType "2" selects Alipay; the WeChat branch sends the same fields with payType
                // "1".
                params.put("payType", "2");
                params.put("telservicecategoodsNorms", ""+ GoodsNorms);
                params.put("telservicecategoodsPrice", ""+ GoodsReallyPrice);
                post(REQUEST_ID_RECHARGE_ALIPAY, "https://api.example/index.php/Api/AppPay/Alipay", params);
                break;
            case 2:
                //加载微信支付的参数
                params.put("CouponcateId", "");
                params.put("PayMoney", ""+GoodsReallyPrice);
                params.put("chargetype", ""+ (GoodsType.equals("4")?"1":"2"));
                params.put("cuId", "");
                params.put("orderId", ""+OrderID);
                params.put("payType", "1");
                params.put("telservicecategoodsNorms", ""+ GoodsNorms);
                params.put("telservicecategoodsPrice", ""+ GoodsReallyPrice);
                post(REQUEST_ID_RECHARGE_WXPAY, "https://api.example/index.php/Api/AppPay/appwxpay", params);
                break;
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // On success the body goes to the handler for that request; any other code shows the
        // returned string as a toast.
        switch (requestId) {
            case REQUEST_ID_RECHARGE_ALIPAY:
                if (responseCode == HttpManager.SUCCESS) {
                    payAlipay(returnStr);
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_RECHARGE_WXPAY:
                if (responseCode == HttpManager.SUCCESS) {
                    payWeChat(returnStr);
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_RECHARGE_YOUHUI_HUAFEI_LIULIANG:
                if (responseCode == HttpManager.SUCCESS) {
                    parseData(returnStr);
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }


    /*************************************************************************************
     * 接受微信支付回传结果广播
     *************************************************************************************/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_wx_result".equals(action)) {
                // Closes the progress dialog that payWeChat opened after sending its request.
                cancelProgressDialog();
                String code = intent.getStringExtra("code");
                String msg = intent.getStringExtra("msg");
                // Codes "0", "-1" and "-2" replace the message with fixed text; an empty code or
                // any other code keeps the msg extra as sent.
                if (!TextUtils.isEmpty(code)) {
                    if ("0".equals(code)) {
                        msg = "充值成功";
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

    /**
     * 调出微信支付的窗口
     * param jsonStr
     */
    public void payWeChat(String jsonStr) {
        //微信支付需要用的几个参数
        String appid = JSONTools.getString(jsonStr, "appid");
        String mchid = JSONTools.getString(jsonStr, "partnerid");
        String prepay_id = JSONTools.getString(jsonStr, "prepayid");
        String nonce_str = JSONTools.getString(jsonStr, "noncestr");
        String timeStamp = JSONTools.getString(jsonStr, "timestamp");
        String sign = JSONTools.getString(jsonStr, "sign");
        //判断接口是否实例化
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, appid);
        }
        // 将该app注册到微信
        wxApi.registerApp(appid);
        //判断手机是否安装WX
        if (!wxApi.isWXAppInstalled()) {
            showToast("没有安装微信");
        } else {
            //填写微信相关信息，发出支付请求
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = mchid;
            req.prepayId = prepay_id;
            req.nonceStr = nonce_str;
            req.timeStamp = timeStamp;
            req.sign = sign;
            // Fixed package value for app payment; the other fields come unchanged from the server
            // response.
            req.packageValue = "Sign=WXPay";
            wxApi.sendReq(req);
            // Stays open until the result broadcast arrives and mBroadcastReceiver cancels it.
            showProgressDialog("");
        }
    }

    /**
     * 发送调起支付宝支付的接口(单独调起支付宝客户端进行回调)
     */
    public void payAlipay(String jsonStr) {
        //从网络获取的支付宝支付信息字符串
        final String payInfo = JSONTools.getString(jsonStr, "alipayStr");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeHLAcitvity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // instead of the UI thread.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = ALIPAY_PAY_FLAG;
                msg.obj = result;
                // handler is created with the activity on the main thread, so handleMessage runs
                // there and can show toasts and finish.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The dialog opens right after the thread starts and is dismissed when handleMessage
        // receives the result.
        showProgressDialog("");
    }


    /**
     * 用于回调执行的进程
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the dialog opened by payAlipay before the result is examined.
            cancelProgressDialog();
            switch (msg.what) {
                case ALIPAY_PAY_FLAG: {
                    cancelProgressDialog();
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("充值成功");
                        paySuccess();
                    } else {
                        showToast("支付失败");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private void paySuccess() {
        // Reports success to the activity that started this page for a result, then closes this
        // one.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 点击事件
     * param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The radio buttons only record the choice; nothing is sent until the confirm button reads
        // isAliPay.
        switch (v.getId()) {
            case R.id.rb_pay_weixin_recharge:
                isAliPay = false;
                break;
            case R.id.rb_pay_alipay_recharge:
                isAliPay = true;
                break;
            case R.id.btn_confirm_recharge:
                // true posts action 1 for Alipay parameters, false posts action 2 for WeChat
                // parameters.
                if (isAliPay) {
                    loadData(1);
                } else {
                    loadData(2);
                }
                break;
        }
    }

    /**
     * 解析优惠券接口返回数据
     *
     * @param str
     */
    private void parseData(String str) {
        JSONTools.parseJSON(str);
        //这里解析还没写

        System.out.println("这里的返回参数：优惠券：" + str);
    }

}
