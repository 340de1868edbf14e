/*
 * Tests the password reset screen, reached from the login screen's forgot-password link. A reset
 * with the code the test server sent must make the old password fail and the new one log in; an
 * unregistered phone gets no code; and empty, malformed or unequal fields are stopped by a toast.
 * The login screen is handed the reset screen's result by hand before it is used again.
 */
package com.garvalio.xixilife.activity;

import android.app.Activity;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    @Test
    public void newPasswordWithTheSentCodeLogsIn() {
        // Registers an account with password old12345 and returns its phone number.
        String phone = TestHost.newUser("old12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The link starts the reset screen for a result; only the recorded intent exists, so the
        // test launches the screen itself.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        FindPwdActivity find = TestHost.launch(FindPwdActivity.class, asked.intent);

        type(find, R.id.et_username, phone);
        find.findViewById(R.id.btn_code).performClick();
        TestHost.waitForToast("验证码已发送，请注意查收");
        // lastCode reads the code the server issued to this phone, which the toast above shows was
        // sent.
        type(find, R.id.et_code, TestHost.server().lastCode(phone));
        type(find, R.id.et_password, "new12345");
        type(find, R.id.et_pwd_again, "new12345");
        find.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitUntil(find::isFinishing);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // Returns RESULT_OK and the reset screen's intent to the login screen, as Android would
        // after it closes.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        type(login, R.id.et_password, "old12345");
        login.findViewById(R.id.btn_login).performClick();
        // Worked case: the old password now fails with the server's wrong-password toast, and the
        // screen stays up for a retry.
        TestHost.waitForToast("密码错误");
        type(login, R.id.et_password, "new12345");
        login.findViewById(R.id.btn_login).performClick();
        TestHost.waitUntil(login::isFinishing);
        TestHost.next(MainActivity.class);
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        TestHost.server();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.et_username, TestHost.freshPhone());
        find.findViewById(R.id.btn_code).performClick();
        TestHost.waitForToast("该手机号未注册");
        // A refused send leaves the code button unselected, as in the bad-input test below.
        assertFalse(find.findViewById(R.id.btn_code).isSelected());
    }

    /** Empty fields, a bad phone number and unequal passwords get their toast; nothing is sent. */
    @Test
    public void badInputIsAnsweredOnScreenAndNotSent() {
        TestHost.server();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // Typing an empty string clears the field.
        type(find, R.id.et_username, "");
        find.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_username, "10086");
        // Confirm also checks the phone format first, so "10086" gets the format toast from that
        // button.
        find.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(find.findViewById(R.id.btn_code).isSelected());

        type(find, R.id.et_username, "13800000000");
        type(find, R.id.et_code, "1234");
        find.findViewById(R.id.btn_confirm).performClick();
        // With phone and code filled, the missing new password is reported next, then the repeat,
        // then the mismatch.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_password, "new12345");
        find.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_pwd_again, "new54321");
        find.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // No dialog appeared at any step.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
