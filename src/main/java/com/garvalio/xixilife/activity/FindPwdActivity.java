/*
 * Resets a forgotten password using an SMS code. getSmsCode checks the phone number, starts a
 * 60-second countdown that locks the code button, and requests a code. confirm checks the phone,
 * the code and both password entries before posting the reset. httpCallBack routes each reply by
 * request ID: a failed code request unlocks the button at once, and a successful reset hands the
 * phone number back to the caller and closes. The button's selected flag marks a running code wait
 * and is cleared by both the countdown end and the failure branch.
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
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class FindPwdActivity extends BaseActivity {
    private EditText et_username;
    private EditText et_code;
    private EditText et_password;
    private EditText et_pwd_again;

    private ImageView iv_clear_username;
    private ImageView iv_clear_code;
    private ImageView iv_clear_pwd;
    private ImageView iv_clear_pwd2;
    private ImageView iv_show_pwd;
    private ImageView iv_show_pwd2;

    private Button btn_code;
    private Button btn_confirm;

    private final int REQUEST_ID_SMS_CODE = 1;
    private final int REQUEST_ID_FIND_PWD = 2;

    /**
     * Runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds left, e.g. 42700
     * ms shows 42.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(String.format(getString(R.string.send_code_info), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the same usable look that the SMS failure branch applies, so a new code can
            // be requested.
            btn_code.setSelected(false);
            btn_code.setClickable(true);
            btn_code.setEnabled(true);
            btn_code.setTextColor(ResUtil.getColor(FindPwdActivity.this, R.color.colorPrimary));
            btn_code.setText(R.string.send_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from updating the button after the screen is gone.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd);
        et_username = (EditText) findViewById(R.id.et_username);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);

        iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
        iv_clear_code = (ImageView) findViewById(R.id.iv_clear_code);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        iv_clear_pwd2 = (ImageView) findViewById(R.id.iv_clear_pwd2);
        iv_show_pwd2 = (ImageView) findViewById(R.id.iv_show_pwd2);

        btn_code = (Button) findViewById(R.id.btn_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.find_pwd);

        String sp_username = SPHelper.getString(this, "username");
        if (StringUtil.notEmpty(sp_username)) {
            // Fills the phone field with the saved username when one exists.
            EditTextUtil.setText(et_username, sp_username);
        }
    }

    @Override
    protected void initEvent() {
        btn_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        EditTextUtil.setClearWatcher(et_username, iv_clear_username);
        EditTextUtil.setClearWatcher(et_code, iv_clear_code);
        EditTextUtil.setClearWatcher(et_password, iv_clear_pwd);
        EditTextUtil.setClearWatcher(et_pwd_again, iv_clear_pwd2);
        EditTextUtil.setPwdWatcher(et_password, iv_show_pwd);
        EditTextUtil.setPwdWatcher(et_pwd_again, iv_show_pwd2);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_code://验证码
                getSmsCode();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        String username = et_username.getText().toString().trim();
        // Each check gates the next, so the reset is posted only when the phone, code and both
        // passwords pass and the two passwords match. An empty password field gets its own prompt
        // before the format check runs.
        if (StringUtil.isPhoneNo(this, username)) {
            String code = et_code.getText().toString().trim();
            if (StringUtil.isCaptcha(this, code)) {
                String password = et_password.getText().toString().trim();
                if (StringUtil.isEmpty(password)) {
                    showToast(R.string.hint_input_new_pwd);
                } else if (StringUtil.isPassword(this, password)) {
                    String passwordAgain = et_pwd_again.getText().toString().trim();
                    if (StringUtil.isEmpty(passwordAgain)) {
                        showToast(R.string.hint_input_new_pwd_again);
                    } else if (StringUtil.isPassword(this, passwordAgain)) {
                        if (!password.equals(passwordAgain)) {
                            showToast(R.string.hint_pwd_different);
                        } else {
                            // Stays disabled until the reset reply arrives, so the request cannot
                            // be submitted twice.
                            btn_confirm.setEnabled(false);
                            Map<String, String> map = new HashMap<>();
                            map.put("phone", username);
                            map.put("code", code);
                            map.put("password", password);
                            map.put("repassword", passwordAgain);
                            post(REQUEST_ID_FIND_PWD, "https://api.example/index.php/Api/Login/forget", map);
                            showProgressDialog("");
                        }
                    }
                }
            }
        }
    }

    private void getSmsCode() {
        // The selected flag is set while the countdown runs, so taps during the wait do nothing.
        if (!btn_code.isSelected()) {
            String phone = et_username.getText().toString().trim();
            if (StringUtil.isPhoneNo(this, phone)) {
                // The button is locked and the countdown started before the request is sent, not
                // after its reply.
                mCountDownTimer.start();
                btn_code.setSelected(true);
                btn_code.setClickable(false);
                btn_code.setEnabled(false);
                btn_code.setTextColor(ResUtil.getColor(this, R.color.gray_normal));
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("type", "1");
                post(REQUEST_ID_SMS_CODE, "http://api.example/index.php/Api/Login/getCode", map);
            }
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_SMS_CODE:
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                } else {
                    showToast(returnStr);
                    // A failed request ends the wait early, so the user can ask for a code again
                    // right away.
                    mCountDownTimer.cancel();
                    btn_code.setSelected(false);
                    btn_code.setClickable(true);
                    btn_code.setEnabled(true);
                    btn_code.setTextColor(ResUtil.getColor(this, R.color.colorPrimary));
                    btn_code.setText(R.string.send_code);
                }
                break;
            case REQUEST_ID_FIND_PWD:
                // Re-enabled for any reset reply, so a failed attempt can be sent again.
                btn_confirm.setEnabled(true);
                if (responseCode == HttpManager.SUCCESS) {
                    showToast(returnStr);
                    String phone = et_username.getText().toString().trim();
                    Intent mIntent = new Intent();
                    // The caller receives the entered phone number together with RESULT_OK.
                    mIntent.putExtra("phone", phone);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }
}
