/*
 * Collects a feedback type, a message and a phone number and posts them to the server. initData
 * fills in the phone field with the saved username. commit checks the three fields in order and
 * sends them. httpCallBack shows the server's text and closes the screen on success. The submit
 * button stays disabled between the post and its callback.
 */
package com.garvalio.xixilife.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText et_title;
    private EditText et_content;
    private EditText et_phone;
    private Button mButton;

    private static final int REQUEST_ID_FEEDBACK = 301;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_phone = (EditText) findViewById(R.id.et_phone);
        mButton = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle(R.string.feedback);

        // The stored username is used as the contact phone, so the user does not have to type it
        // again.
        String phone = SPHelper.getString(this, "username");
        et_phone.setText(phone);
    }

    @Override
    protected void initEvent() {
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    private void commit() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();

        // Checks run in field order and only the first empty field is reported. Nothing is sent
        // until all three fields are filled.
        if (StringUtil.isEmpty(title)) {
            showToast(R.string.hint_feedback_input_type);
        } else if (StringUtil.isEmpty(content)) {
            showToast(R.string.hint_feedback_input_content);
        } else if (StringUtil.isEmpty(phone)) {
            showToast(R.string.hint_feedback_input_phone);
        }else {
            // Disabling the button before posting stops a second tap from sending the same
            // feedback twice.
            mButton.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            params.put("fType", title);
            params.put("fContext", content);
            params.put("fPhone", phone);
            post(REQUEST_ID_FEEDBACK, "http://api.example/index.php/Api/User/message", params);

            showProgressDialog("");
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Re-enabled for any reply, so a failed post can be retried. The server text is shown on
        // both success and failure.
        mButton.setEnabled(true);
        switch (requestId) {
            case REQUEST_ID_FEEDBACK:
                showToast(returnStr);
                if (responseCode == HttpManager.SUCCESS) {
                    finish();
                }
                break;
        }
    }

}
