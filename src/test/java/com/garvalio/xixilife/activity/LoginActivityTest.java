/*
 * Tests the login screen: a right password stores a token and the account and opens the main
 * screen, a wrong one shows the server's message, bad input is stopped with a toast, WeChat and QQ
 * sign-in reach the bind-phone screen, and the clear and eye icons toggle. Before each test,
 * open() touches the test server and builds a new LoginActivity. QQ sign-in binds a phone once,
 * then after backToLogin logs straight in as the same user.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.MyApplication;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garvalio.xixilife.AccountHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Fresh for every test, since JUnit builds a new test instance each time.
     */
    private LoginActivity login;

    @Before
    public void open() {
        TestHost.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks login; an empty string clears a field.
     */
    private void tryLogin(String phone, String password) {
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void goodPasswordOpensMainAndStoresToken() {
        tryLogin("13800000000", "123456");
        TestHost.waitUntil(login::isFinishing);
        // peek leaves the intent queued, so TestHost.next can still launch MainActivity from it.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The main screen is started with id 1; -1 would mean the extra is missing.
        assertEquals(1, main.getIntExtra("id", -1));
        TestHost.next(MainActivity.class);
        assertFalse(SPHelper.getString(login, "userAccessToken").isEmpty());
        // The stored account record contains the phone number.
        assertTrue(SPHelper.getString(login, "sp_user_account").contains("13800000000"));
        // The password is sent, not kept on the phone
        assertFalse(login.getSharedPreferences("app_config", 0).getAll().containsValue("123456"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        tryLogin("13800000000", "654321");
        TestHost.waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // The button is enabled again after the failed request, so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    /** An empty field or a bad phone number gets its toast, and nothing goes to the server. */
    @Test
    public void badInputIsAnsweredOnScreenAndNotSent() {
        tryLogin("", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 2 fail the phone format check.
        tryLogin("23800000000", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        tryLogin("13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Five characters, one below the 6 to 16 range the toast names.
        tryLogin("13800000000", "12345");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void weChatLoginSaysWeChatIsNotInstalled() {
        login.findViewById(R.id.ll_weixin).performClick();
        TestHost.waitForToast("没有安装微信");
        // Nothing was started, so the user stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A new QQ account binds a phone and logs in; after logging out, QQ logs straight in as that user. */
    @Test
    public void qqLoginBindsAPhoneThenLogsStraightIn() {
        login.findViewById(R.id.ll_qq).performClick();
        BindPhoneActivity bind = TestHost.next(BindPhoneActivity.class);
        // "2" marks a QQ sign-in and "1" a WeChat one, as the auth-answer test below shows.
        assertEquals("2", bind.getIntent().getStringExtra("type"));
        String phone = TestHost.freshPhone();
        type(bind, R.id.et_username, phone);
        bind.findViewById(R.id.btn_code).performClick();
        TestHost.waitForToast("验证码已发送");
        // The code the server issued after the send toast.
        type(bind, R.id.et_code, TestHost.server().lastCode(phone));
        type(bind, R.id.et_password, "abc12345");
        bind.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitUntil(bind::isFinishing);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // With CLEAR_TASK, back from the main screen cannot return to the login or bind screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        TestHost.next(MainActivity.class);
        // The logged-in user's name is the bound phone, so the binding took.
        assertEquals(phone, ((JSONObject) TestHost.api("User/getUserInfo")).optString("uUserName"));

        // Logs out and starts a new LoginActivity, which is taken next.
        MyApplication.getInstance().backToLogin();
        LoginActivity again = TestHost.next(LoginActivity.class);
        again.findViewById(R.id.ll_qq).performClick();
        // The screen finishes without opening the bind screen, so the QQ account is now known.
        TestHost.waitUntil(again::isFinishing);
        TestHost.next(MainActivity.class);
        assertEquals(phone, ((JSONObject) TestHost.api("User/getUserInfo")).optString("uUserName"));
    }

    /** WeChat's answer with an auth code, handed to the app's callback screen, opens the bind-phone screen. */
    @Test
    public void weChatsAuthAnswerOpensBindPhone() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // nanoTime makes the auth code new on each run.
        resp.code = "auth-" + System.nanoTime();
        // The callback screen is created with the response's intent and run through setup.
        Robolectric.buildActivity(WXEntryActivity.class, TestHost.fromWeChat(WXEntryActivity.class, resp)).setup();
        BindPhoneActivity bind = TestHost.next(BindPhoneActivity.class);
        assertEquals("1", bind.getIntent().getStringExtra("type"));
        // A non-empty openid reaches the bind screen, just as open() passes one in
        // BindPhoneActivityTest.
        assertFalse(bind.getIntent().getStringExtra("openid").isEmpty());
    }

    @Test
    public void clearAndEyeIcons() {
        EditText password = login.findViewById(R.id.et_password);
        View clear = login.findViewById(R.id.iv_clear_pwd);
        View eye = login.findViewById(R.id.iv_show_pwd);
        // The clear icon is hidden while the field is empty and shown once it has text.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        password.setText("secret1");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each eye click toggles the field between hidden and plain text.
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Clearing empties the field and hides the icon again.
        clear.performClick();
        assertEquals("", password.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
