/*
 * Shows the wallet balances. The "total" extra is displayed first, then an account-info request
 * replaces it with the server's total, platform balance and service balance. Recharge and refund
 * open as child activities. When either returns RESULT_OK, the balances are fetched again and
 * isRefresh is set, so leaving with back reports RESULT_OK to this screen's caller. The platform
 * balance from the latest reply is passed to the refund screen.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.xixilife.R;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {

    private TextView tv_total;

    private LinearLayout ll_app;
    private TextView tv_app;
    private LinearLayout ll_service;
    private TextView tv_service;
    private Button btn_recharge;
    private Button btn_refund;

    /**
     * Becomes true once any child returns RESULT_OK and is never reset.
     */
    private boolean isRefresh;
    /**
     * The platform balance from the latest reply; it stays 0 until the first reply arrives.
     */
    private float appBalance;

    private final int REQUEST_CODE_REFUND = 20;
    private final int REQUEST_CODE_RECHARGE = 21;

    private final int REQUEST_ID_WALLET = 10;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wallet);
        tv_total = (TextView) findViewById(R.id.tv_total);

        ll_app = (LinearLayout) findViewById(R.id.ll_app);
        tv_app = (TextView) findViewById(R.id.tv_app);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        tv_service = (TextView) findViewById(R.id.tv_service);

        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_refund = (Button) findViewById(R.id.btn_refund);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.my_wallet);
        mBaseTitle.setRightText(R.string.detail);

        // Falls back to 0 when the extra is missing. This figure shows only until the account
        // reply replaces it.
        float total = getIntent().getFloatExtra("total", 0);
        tv_total.setText(NumberUtil.format2(total));
        getData();
    }

    @Override
    protected void initEvent() {
        ll_app.setOnClickListener(this);
        ll_service.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        btn_refund.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent mIntent;
        switch (view.getId()) {
            case R.id.ll_service:
                startActivity(new Intent(this, ServiceBalanceActivity.class));
                break;
            case R.id.btn_refund:
                mIntent = new Intent(this, RefundActivity.class);
                // Sends the balance from the latest reply, so a tap before the first reply sends
                // 0.
                mIntent.putExtra("app_balance", appBalance);
                startActivityForResult(mIntent, REQUEST_CODE_REFUND);
                break;
            case R.id.btn_recharge:
                mIntent = new Intent(this, RechargeActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_RECHARGE);
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, WalletDetailActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK sets isRefresh, even for a request code the switch does not handle.
        if (resultCode == RESULT_OK) {
            isRefresh = true;
            switch (requestCode) {
                case REQUEST_CODE_REFUND:
                    getData();
                    break;
                case REQUEST_CODE_RECHARGE:
                    getData();
                    break;
            }
        }
    }

    private void getData() {
        // The request has no parameters, and its reply is handled under REQUEST_ID_WALLET in
        // httpCallBack.
        post(REQUEST_ID_WALLET, "https://api.example/index.php/Api/Account/getAccountInfo", null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_WALLET:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    // The three balances are read as floats from the reply object and formatted by
                    // NumberUtil.format2. appBalance is kept for the refund screen.
                    float total = JSONTools.getFloat(data, "totalAccount");
                    appBalance = JSONTools.getFloat(data, "pingtaiAccount");
                    float serviceBalance = JSONTools.getFloat(data, "serverAccount");
                    tv_total.setText(NumberUtil.format2(total));
                    tv_app.setText(NumberUtil.format2(appBalance));
                    tv_service.setText(NumberUtil.format2(serviceBalance));
                } else {
                    // On failure the reply text is shown and the previous figures stay on screen.
                    showToast(returnStr);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isRefresh) {
            // setResult has to come before super.onBackPressed, which finishes the activity and
            // delivers the result.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
