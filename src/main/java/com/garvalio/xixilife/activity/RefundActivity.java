/*
 * Lets the user withdraw either the plain app balance or the balance held for one chosen service
 * to an account they type in. initData shows the amount passed in as "app_balance" and fetches a
 * notice text, which httpCallBack caches in preferences. Tapping the notice opens a dialog showing
 * that cached text. The two radio groups switch refundID, the shown total and which account key is
 * sent, while a pick in ServiceBalanceActivity fills serviceID and serviceBalance. refund() checks
 * refundID and the account before posting, and a successful reply returns RESULT_OK and leaves the
 * screen.
 */
package com.garvalio.xixilife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 退款
 */
public class RefundActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener{

    private RadioGroup rg_balance;
    private RadioButton rb_balance_0;
    private RadioButton rb_balance_1;
    private LinearLayout ll_service;
    private TextView tv_service;
    private TextView tv_total;
    private RadioGroup rg_account;
    private RadioButton rb_account_0;
    private RadioButton rb_account_1;
    private EditText et_account;
    private TextView tv_notice;
    private Button btn_refund;

    /**
     * Amount passed in by the caller, shown whenever the first balance option is checked.
     */
    private float appBalance;
    /**
     * Amount returned for the chosen service; stays 0 until a service pick comes back.
     */
    private float serviceBalance;

    /**
     * Id of the picked service as a string, or an empty string when the returned id is 0 or less;
     * unset until a pick returns.
     */
    private String serviceID;
    private boolean isAliPayAccount;//true:支付宝，false:微信

    /**
     * Request code that lets onActivityResult recognise the ServiceBalanceActivity result.
     */
    private final int REQUEST_CODE_SERVICE = 90;

    private final int REQUEST_ID_REFUND_ARTICLE = 70;//退款说明
    private final int REQUEST_ID_REFUND = 71;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refund);

        rg_balance = (RadioGroup) findViewById(R.id.rg_balance);
        rb_balance_0 = (RadioButton) findViewById(R.id.rb_balance_0);
        rb_balance_1 = (RadioButton) findViewById(R.id.rb_balance_1);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_total = (TextView) findViewById(R.id.tv_total);
        rg_account = (RadioGroup) findViewById(R.id.rg_account);
        rb_account_0 = (RadioButton) findViewById(R.id.rb_account_0);
        rb_account_1 = (RadioButton) findViewById(R.id.rb_account_1);
        et_account = (EditText) findViewById(R.id.et_account);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        btn_refund = (Button) findViewById(R.id.btn_refund);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.refund_balance);

        // Falls back to 0 when the caller passes no "app_balance" extra.
        appBalance = getIntent().getFloatExtra("app_balance", 0);
        tv_total.setText(NumberUtil.format0(appBalance) + "元");

        // Fetches the notice text in the background so it can be cached before the user opens the
        // notice dialog.
        getArticle();
    }

    @Override
    protected void initEvent() {
        tv_service.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        btn_refund.setOnClickListener(this);

        rg_balance.setOnCheckedChangeListener(this);
        rg_account.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data is applied; cancelling keeps the previous
        // service name, id and total.
        if (requestCode == REQUEST_CODE_SERVICE && resultCode == Activity.RESULT_OK && data != null){
            String name = data.getStringExtra("name");
            tv_service.setText(name);

            int id = data.getIntExtra("id", 0);
            // An id of 0, which is also the default when the extra is missing, becomes an empty
            // string, so refund() then shows the select-service hint.
            serviceID = id > 0 ? id + "" : "";
            // Copies the new id into refundID so the next refund() sends this service; for
            // example, a returned id of 15 gives serviceID and refundID "15".
            refundID = serviceID;
            serviceBalance = data.getFloatExtra("amount", 0);
            tv_total.setText(NumberUtil.format0(serviceBalance) + "元");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_service:
                Intent mIntent = new Intent(this, ServiceBalanceActivity.class);
                // Started for a result so that onActivityResult can read the "name", "id" and
                // "amount" extras back.
                mIntent.putExtra("click", true);
                startActivityForResult(mIntent, REQUEST_CODE_SERVICE);
                break;
            case R.id.tv_notice:
                // Shows whatever notice text the article request last cached; if that text is
                // empty the dialog loads nothing into its WebView.
                showDialog(SPHelper.getString(this, "sp_refund_article"));
                break;
            case R.id.btn_refund:
                refund();
                break;
            // These ids belong to the dialog's close icon and OK button, whose click listeners
            // showDialog points at this activity.
            case R.id.iv_close:
            case R.id.btn_ok:
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            // Plain-balance option: hides the service picker, sends "0" as the server id and shows
            // appBalance.
            case R.id.rb_balance_0:
                ll_service.setVisibility(View.GONE);
                refundID = "0";
                tv_total.setText(NumberUtil.format0(appBalance) + "元");
                break;
            // Service option: reuses the last picked serviceID, so refundID stays empty or unset
            // until a service has been chosen.
            case R.id.rb_balance_1:
                ll_service.setVisibility(View.VISIBLE);
                refundID = serviceID;
                tv_total.setText(NumberUtil.format0(serviceBalance) + "元");
                break;
            // The account choice sets both the input hint and which request key refund() uses for
            // the typed account.
            case R.id.rb_account_0:
                isAliPayAccount = false;
                et_account.setHint(R.string.hint_refund_wxpay);
                break;
            case R.id.rb_account_1:
                isAliPayAccount = true;
                et_account.setHint(R.string.hint_refund_alipay);
                break;
        }
    }

    /**
     * Starts at "0", so a refund sent without touching the balance options is a plain withdrawal.
     */
    private String refundID = "0";

    /**
     * Checks run in order: first a server id must be set, then the trimmed account must be
     * non-empty. Each failure shows a hint and sends nothing.
     */
    private void refund(){
        if (StringUtil.isEmpty(refundID)){
            showToast(R.string.hint_select_refund_service);
            return;
        }
        String refundAccount = et_account.getText().toString().trim();
        if (StringUtil.isEmpty(refundAccount)){
            showToast(isAliPayAccount ? R.string.hint_refund_alipay : R.string.hint_refund_wxpay);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uaServerId", refundID);//uaServerId=0为单纯提现
        // Only one of the two account keys is sent, chosen by isAliPayAccount.
        params.put(isAliPayAccount ? "urAlipay" : "urWeixin", refundAccount);
        post(REQUEST_ID_REFUND, "https://u.host.example/index.php/Api/Account/refund", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_REFUND_ARTICLE:
                if (responseCode == HttpManager.SUCCESS) {
                    // Caches the reply's aContext field so later notice taps can show it without
                    // another request.
                    String article = JSONTools.getString(returnStr, "aContext");
                    String temp = SPHelper.getString(this, "sp_refund_article");
                    // Writes to preferences only when the text has changed.
                    if (!temp.equals(article)) {
                        SPHelper.setString(this, "sp_refund_article", article);
                    }
                }else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_REFUND:
                // On success the server message is shown, RESULT_OK tells the caller a refund was
                // placed, and onBackPressed closes the screen.
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                }else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void getArticle(){
        Map<String, String> params = new HashMap<>();
        params.put("id", "4");
        post(REQUEST_ID_REFUND_ARTICLE, "https://u.host.example/index.php/Api/Sys/sysArticle", params);
    }

    /**
     * 弹框
     */
    AlertDialog mDialog;

    /**
     * Any earlier dialog is dismissed and dropped first, so only one notice dialog exists and
     * onClick always closes the current one.
     */
    private void showDialog(String content) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(this)
                .create();
        View view = View.inflate(this, R.layout.dialog_refund_article, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        WebView wv_text = (WebView) view.findViewById(R.id.wv_text);
        Button btn = (Button) view.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(content)) {
            // Inserts width=100% into each <img tag so images scale to the WebView width; the HTML
            // is loaded from the string with no base URL.
            wv_text.loadDataWithBaseURL(null, content.replace("<img ", "<img width=100% "), "text/html", "utf-8", "");
            // A transparent background lets the dialog's own background show behind the HTML.
            wv_text.setBackgroundColor(ResUtil.getColor(this, R.color.transparent));
        }
        iv_close.setOnClickListener(this);
        btn.setOnClickListener(this);
        mDialog.setView(view);
        mDialog.show();
    }
}
