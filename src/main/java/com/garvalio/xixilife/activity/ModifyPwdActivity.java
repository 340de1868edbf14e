/*
 * Lets the user change the password. There are three password fields, each with a clear icon and a
 * show/hide icon wired through EditTextUtil, and they feed modifyPwd when the confirm button is
 * pressed. modifyPwd validates the trimmed inputs in a fixed order and stops at the first failure.
 * It then posts the old, new and repeated passwords under REQUEST_ID_MODIFY_PWD. httpCallBack
 * matches that id, shows the server's text in either case, and on success sends the app back to
 * the login screen.
 */
package com.garvalio.xixilife.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.MyApplication;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

	/**
	 * Tags the request so httpCallBack can tell its reply apart from any other reply routed to
	 * this activity.
	 */
	private static final int REQUEST_ID_MODIFY_PWD = 0x02;

	private EditText et_password, et_pwd_new, et_pwd_again;
	private ImageView iv_clear_pwd, iv_clear_pwd1, iv_clear_pwd2;
	private ImageView iv_show_pwd, iv_show_pwd1, iv_show_pwd2;
	private Button btn_confirm;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_pwd);
		et_password = (EditText) findViewById(R.id.et_password);
		et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		iv_clear_pwd1 = (ImageView) findViewById(R.id.iv_clear_pwd1);
		iv_clear_pwd2 = (ImageView) findViewById(R.id.iv_clear_pwd2);
		iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
		iv_show_pwd1 = (ImageView) findViewById(R.id.iv_show_pwd1);
		iv_show_pwd2 = (ImageView) findViewById(R.id.iv_show_pwd2);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	protected void initData() {
		mBaseTitle.setTitle(R.string.modify_pwd);
	}

	@Override
	protected void initEvent() {
		iv_clear_pwd.setOnClickListener(this);
		iv_clear_pwd1.setOnClickListener(this);
		iv_clear_pwd2.setOnClickListener(this);
		iv_show_pwd.setOnClickListener(this);
		iv_show_pwd1.setOnClickListener(this);
		iv_show_pwd2.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		EditTextUtil.setClearWatcher(et_password, iv_clear_pwd);
		EditTextUtil.setClearWatcher(et_pwd_new, iv_clear_pwd1);
		EditTextUtil.setClearWatcher(et_pwd_again, iv_clear_pwd2);
		EditTextUtil.setPwdWatcher(et_password, iv_show_pwd);
		EditTextUtil.setPwdWatcher(et_pwd_new, iv_show_pwd1);
		EditTextUtil.setPwdWatcher(et_pwd_again, iv_show_pwd2);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// This switch acts only on the confirm button; every click, including those on the clear
		// and show icons, first goes through super.onClick.
		switch (view.getId()) {
			case R.id.btn_confirm:
				modifyPwd();
				break;
		}
	}

	private void modifyPwd() {
		String password = et_password.getText().toString().trim();
		// The old password is checked with the one-argument isPassword and a toast here. The new
		// and repeated passwords below use the Context form, and on failure they return without
		// this method showing anything.
		if (!StringUtil.isPassword(password)) {
			showToast(R.string.hint_input_old_pwd);
			return;
		}
		String newPwd = et_pwd_new.getText().toString().trim();
		if (StringUtil.isEmpty(newPwd)) {
			showToast(R.string.hint_input_new_pwd);
			return;
		} else if (!StringUtil.isPassword(this, newPwd)) {
			return;
		}
		String pwdAgain = et_pwd_again.getText().toString().trim();
		if (StringUtil.isEmpty(pwdAgain)) {
			showToast(R.string.hint_input_new_pwd_again);
			return;
		} else if (!StringUtil.isPassword(this, pwdAgain)) {
			return;
		}
		// Both values are compared after trimming, so "abc " and "abc" count as equal.
		if (!newPwd.equals(pwdAgain)) {
			showToast(R.string.hint_pwd_different);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("old_pwd", password);
		params.put("new_pwd", newPwd);
		params.put("repwd", pwdAgain);
		post(REQUEST_ID_MODIFY_PWD, "https://api.service.example/index.php/Api/User/editPwd", params);
		// The dialog opens right after post is called; the reply arrives later through
		// httpCallBack.
		showProgressDialog("");
	}

	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		super.httpCallBack(requestId, responseCode, returnStr);
		switch (requestId) {
			case REQUEST_ID_MODIFY_PWD:
				if (responseCode == HttpManager.SUCCESS) {
					showToast(returnStr);
					// On success the server's message is shown first, then the app leaves for the
					// login screen.
					MyApplication.getInstance().backToLogin();
				} else {
					showToast(returnStr);
				}
				break;
		}
	}
}
