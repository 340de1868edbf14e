/*
 * Registers a new account from a phone number, an SMS code and a password. getSmsCode checks the
 * phone, locks the send-code button, starts a 60-second countdown and posts the code request. A
 * failed code reply cancels the countdown and unlocks the button early. register checks all three
 * fields and disables the register button until a reply comes; on success it returns the phone to
 * the caller with RESULT_OK. The shared mCountDownTimer is cancelled in onDestroy.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText et_username;
    private EditText et_code;
    private EditText et_password;

    private ImageView iv_clear_username;
    private ImageView iv_clear_code;
    private ImageView iv_clear_pwd;
    private ImageView iv_show_pwd;

    private Button btn_code;
    private Button btn_login;
    private Button btn_register;

    private final int REQUEST_ID_SMS_CODE = 1;//获取短信验证码
    private final int REQUEST_ID_REGISTER = 2;//注册
    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        et_username = (EditText) findViewById(R.id.et_username);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
        iv_clear_code = (ImageView) findViewById(R.id.iv_clear_code);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        btn_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        // Each field is paired with its clear icon, and the password field is also linked to
        // iv_show_pwd through EditTextUtil.
        EditTextUtil.setClearWatcher(et_username, iv_clear_username);
        EditTextUtil.setClearWatcher(et_code, iv_clear_code);
        EditTextUtil.setClearWatcher(et_password, iv_clear_pwd);
        EditTextUtil.setPwdWatcher(et_password, iv_show_pwd);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_code:
                getSmsCode();
                break;
            case R.id.btn_login:
                // Closes this screen without setting a result.
                finish();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_SMS_CODE:
                // Both outcomes show the server message; only a failure rolls back the countdown
                // started in getSmsCode.
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                } else {
                    showToast(returnStr);
                    // Restores the button to the same state onFinish sets, so the user can ask for
                    // a code again at once.
                    mCountDownTimer.cancel();
                    btn_code.setSelected(false);
                    btn_code.setClickable(true);
                    btn_code.setEnabled(true);
                    btn_code.setTextColor(ResUtil.getColor(this, R.color.colorPrimary));
                    btn_code.setText(R.string.send_code);
                }
                break;
            case REQUEST_ID_REGISTER:
                // Re-enabled on any reply, undoing the disable in register(), so a failed attempt
                // can be retried.
                btn_register.setEnabled(true);
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                    // The trimmed phone is read from the field again and handed back as the
                    // "phone" extra.
                    String phone = et_username.getText().toString().trim();
                    Intent mIntent = new Intent();
                    mIntent.putExtra("phone", phone);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private void register(){
        String username = et_username.getText().toString().trim();
        // Each check gets the context and returns false for bad input; the method stops at the
        // first failing field without sending anything.
        if (!StringUtil.isPhoneNo(this, username)){
            return;
        }
        String code = et_code.getText().toString().trim();
        if (!StringUtil.isCaptcha(this, code)){
            return;
        }
        String password = et_password.getText().toString().trim();
        if (!StringUtil.isPassword(this, password)){
            return;
        }

        // Disabled before posting so a second tap cannot send a duplicate registration while the
        // request is pending.
        btn_register.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("phone", username);
        params.put("password", password);
        params.put("code", code);
        post(REQUEST_ID_REGISTER, "https://u.host.example/index.php/Api/Login/register", params);
        showProgressDialog("");
    }

    /**
     * Counts down 60 s in 1 s steps; each tick shows whole seconds left, so 42,500 ms remaining
     * displays 42.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(String.format(getString(R.string.send_code_info), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Returns the button to its clickable, unselected send-code state once the countdown
            // ends.
            btn_code.setSelected(false);
            btn_code.setClickable(true);
            btn_code.setEnabled(true);
            btn_code.setTextColor(ResUtil.getColor(RegisterActivity.this, R.color.colorPrimary));
            btn_code.setText(R.string.send_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the timer before the activity is destroyed so no further tick or finish touches
        // btn_code.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode(){
        // Selected means a countdown is running, so repeated taps are ignored until it finishes or
        // a failed reply resets it.
        if (btn_code.isSelected()){
            return;
        }
        String phone = et_username.getText().toString().trim();
        if (StringUtil.isPhoneNo(this, phone)) {

            // The countdown and button lock are set before the request is posted; an invalid phone
            // leaves the button untouched.
            mCountDownTimer.start();
            btn_code.setSelected(true);
            btn_code.setClickable(false);
            btn_code.setEnabled(false);
            btn_code.setTextColor(ResUtil.getColor(this, R.color.gray_normal));

            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("type", "");
            post(REQUEST_ID_SMS_CODE, "https://u.host.example/index.php/Api/Login/getCode", map);
        }
    }
}
