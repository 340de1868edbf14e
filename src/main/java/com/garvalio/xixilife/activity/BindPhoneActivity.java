/*
 * Links a third-party login, given by the "type" and "openid" intent extras, to a phone account.
 * The user first asks for an SMS code, then sends phone, code and password. getCode checks the
 * phone number, posts the code request and starts a 60-second countdown that locks the code
 * button; a failed response unlocks it at once. confirm checks phone, code and password in that
 * order and posts the bind request with the push token. On success it stores the access token,
 * user JSON and school id, then opens MainActivity in a fresh task and finishes.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
    /**
     * Request ids that httpCallBack uses to tell the two responses apart.
     */
    private static final int REQUEST_ID_SEND_CODE = 1;
    private static final int REQUEST_ID_BIND_PHONE = 2;
    private EditText et_username;//用户名
    private EditText et_password;//密码
    private EditText et_code;//验证码
    private ImageView iv_clear_username;//删除用户名
    private ImageView iv_clear_pwd;//删除密码
    private ImageView iv_clear_code;//删除验证码
    private ImageView iv_show_pwd;//显示密码
    private Button btn_code;//获取验证码
    private Button btn_confirm;//确认
    /**
     * Read from the intent in initData and sent with both requests. It is null if the extra is
     * missing.
     */
    private String thirdLoginType;
    private String openid;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_phone);
        et_username = (EditText) findViewById(R.id.et_username);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
        iv_clear_code = (ImageView) findViewById(R.id.iv_clear_code);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // Works because initTitleView runs before initData, but only if the layout contains
        // base_title.
        mBaseTitle.setTitle(R.string.bind_phone);
        thirdLoginType = getIntent().getStringExtra("type");
        openid = getIntent().getStringExtra("openid");
    }

    @Override
    protected void initEvent() {
        btn_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        EditTextUtil.setClearWatcher(et_username, iv_clear_username);
        EditTextUtil.setClearWatcher(et_code, iv_clear_code);
        EditTextUtil.setClearWatcher(et_password, iv_clear_pwd);
        EditTextUtil.setPwdWatcher(et_password, iv_show_pwd);
    }
    @Override
    public void onClick(View v) {
        // The base class handles back and reload taps; the two buttons of this screen are handled
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_code://验证码
                getCode();
                break;
            case R.id.btn_confirm://确认
                confirm();
                break;
        }
    }

    /**
     * 确认
     */
    private void confirm() {
        // The checks run in order and stop at the first one that fails; nothing is sent unless all
        // three pass.
        String username = et_username.getText().toString().trim();
        boolean isPhoneNo = StringUtil.isPhoneNo(this, username);
        if (isPhoneNo) {
            String code = et_code.getText().toString().trim();
            boolean isCaptcha = StringUtil.isCaptcha(this, code);
            if (isCaptcha) {
                String password = et_password.getText().toString().trim();
                boolean isPassword = StringUtil.isPassword(this, password);
                if (isPassword) {
                    // Push token stored under "push_device_token", sent as channel_id.
                    String channelId = SPHelper.getString(this, "push_device_token");
                    Map<String, String> map = new HashMap<>();
                    map.put("type", thirdLoginType);
                    map.put("openid", openid);
                    map.put("phone", username);
                    map.put("pwd", password);
                    map.put("code", code);
                    map.put("uType", "1");
                    map.put("channel_id", channelId);//推送通道ID
                    post(REQUEST_ID_BIND_PHONE, "https://u.app.example/index.php/Api/Login/bindPhone", map);
                    // The dialog is shown after the request goes out; the base httpCallBack closes
                    // it when any response arrives.
                    showProgressDialog("");
                }
            }
        }
    }

    /**
     * Runs 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left through
     * send_code_info, for example 42300 ms left gives 42.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(String.format(getString(R.string.send_code_info), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Clearing selected is what lets getCode send again.
            btn_code.setSelected(false);
            btn_code.setClickable(true);
            btn_code.setText(R.string.send_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the ticks so they do not update the button after the activity is destroyed.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // The selected state marks a running countdown; together with setClickable(false), it
        // blocks a second request until the timer ends or the request fails.
        if (!btn_code.isSelected()) {
            String phone = et_username.getText().toString().trim();
            boolean isPhoneNo = StringUtil.isPhoneNo(this, phone);
            if (isPhoneNo) {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("type", "2");
                map.put("third_type", thirdLoginType);
                post(REQUEST_ID_SEND_CODE, "https://u.app.example/index.php/Api/Login/getCode", map);
                // The countdown starts as soon as the request is sent, before the reply. A failed
                // reply undoes it in httpCallBack.
                mCountDownTimer.start();
                btn_code.setSelected(true);
                btn_code.setClickable(false);
            }
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // super first hides the loading view and dialog and handles the login and network codes;
        // the per-request handling follows.
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_SEND_CODE://获取绑定手机验证码
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(R.string.send_code_success);
                } else {
                    // On failure, the response text is shown as the toast message.
                    showToast(returnStr);
                    // Resets the button the same way onFinish does, so the user can ask again at
                    // once.
                    mCountDownTimer.cancel();
                    btn_code.setSelected(false);
                    btn_code.setClickable(true);
                    btn_code.setText(R.string.send_code);
                }
                break;
            case REQUEST_ID_BIND_PHONE://绑定手机
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    // token
                    String userAccessToken = JSONTools.getString(data, "userAccessToken");
                    // Without a non-empty token nothing more happens, and the dialog is already
                    // closed.
                    if (StringUtil.notEmpty(userAccessToken)) {
                        SPHelper.setString(this, "userAccessToken", userAccessToken);// 保存token
                        // user
                        JSONObject userObj = JSONTools.getJSONObject(data, "user");
                        // The user object is stored as a JSON string. Its "uUniversityId" is saved
                        // as the school id and passed to MainActivity as "id".
                        SPHelper.setString(this, "sp_user_account", userObj.toString());// 保存用户信息
                        int schoolID = JSONTools.getInt(userObj, "uUniversityId");//获取用户学校Id
                        SPHelper.setInt(this, "sp_school_id", schoolID);
                        Intent mIntent = new Intent(this, MainActivity.class);//跳转首页
                        mIntent.putExtra("id", schoolID);//传值给首页
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果被启动的activity此前启动过。则机会清理其上的全部activity
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//以上两个Flag连起来用，则会清理前面全部的Activity栈，用一个新的Activity堆栈来显示要开启的activity
                        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. With
                        // both, back from MainActivity does not return to this screen.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                        finish();
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            default:
                break;
        }
    }

}
