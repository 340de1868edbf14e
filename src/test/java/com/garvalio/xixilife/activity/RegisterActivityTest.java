/*
 * Tests registration against the test server's code sending. A good run asks for a code, reads the
 * sent code from the server, registers, and hands the phone back to login, which then logs in. A
 * wrong code keeps the screen open with the server's message. Bad input is stopped on screen with
 * a toast before any request. AccountHelper.type fills the fields by view id.
 */
package com.garvalio.xixilife.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garvalio.xixilife.AccountHelper;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garvalio.xixilife.AccountHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** Asks for a code (over https, u.host.example) and waits for the replacement to send it. */
    private static String askCode(RegisterActivity register, String phone) {
        type(register, R.id.et_username, phone);
        register.findViewById(R.id.btn_code).performClick();
        TestHost.waitForToast("验证码已发送，请注意查收");
        // Reads back the code the server recorded for this phone, so the test uses whatever code
        // was sent.
        return TestHost.server().lastCode(phone);
    }

    @Test
    public void registerWithTheSentCodeReturnsThePhoneToLogin() {
        TestHost.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // Login starts registration for a result, so the request is kept and the registered phone
        // can be returned to login through it.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = TestHost.launch(RegisterActivity.class, asked.intent);

        String phone = TestHost.freshPhone();
        String code = askCode(register, phone);
        type(register, R.id.et_code, code);
        type(register, R.id.et_password, "abc12345");
        register.findViewById(R.id.btn_register).performClick();
        TestHost.waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Delivering the result fills login's phone field with the new number, so only the
        // password needs to be typed.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        type(login, R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        TestHost.waitUntil(login::isFinishing);
        TestHost.next(MainActivity.class);
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        TestHost.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = askCode(register, TestHost.freshPhone());
        // Picks a code that differs from the sent one: 4321 if the server sent 1234, otherwise
        // 1234.
        type(register, R.id.et_code, code.equals("1234") ? "4321" : "1234");
        type(register, R.id.et_password, "abc12345");
        register.findViewById(R.id.btn_register).performClick();
        TestHost.waitForToast("验证码错误");
        assertFalse(register.isFinishing());
        // After a server error the register button must be enabled again, so the user can retry.
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
    }

    /** Empty fields and a bad phone number get their toast; no code is asked for, nothing is sent. */
    @Test
    public void badInputIsAnsweredOnScreenAndNotSent() {
        TestHost.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = TestHost.freshPhone();
        register.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is rejected as malformed before any code request, and the code
        // button stays unselected.
        type(register, R.id.et_username, "1380000");
        register.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(register.findViewById(R.id.btn_code).isSelected());

        type(register, R.id.et_username, phone);
        type(register, R.id.et_password, "abc12345");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, "12");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, "1234");
        type(register, R.id.et_password, "");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        // No dialog was ever shown, which is the test's sign that no request was sent for any of
        // these inputs.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
