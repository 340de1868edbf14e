/*
 * Drives the bind-phone screen with the extras a QQ sign-in passes, and checks that each empty or
 * malformed field is answered with a toast before anything goes out. open() touches the test
 * server, then launches the screen, and the test clicks the code and confirm buttons one field at
 * a time.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garvalio.xixilife.AccountHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    /** The screen as LoginActivity starts it for a third-party account seen for the first time. */
    private static BindPhoneActivity open(String openid) {
        TestHost.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        // "2" is the type LoginActivityTest sees when the QQ button opens this screen.
        intent.putExtra("type", "2");
        intent.putExtra("openid", openid);
        return TestHost.launch(BindPhoneActivity.class, intent);
    }

    /** Empty fields and a bad phone number get their toast; nothing is sent. */
    @Test
    public void badInputIsAnsweredOnScreenAndNotSent() {
        // The nanoTime suffix gives each run a fresh openid.
        BindPhoneActivity bind = open("qq-" + System.nanoTime());
        bind.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 2 fail the phone format check, so the code button stays
        // unselected.
        type(bind, R.id.et_username, "2380000000");
        bind.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.findViewById(R.id.btn_code).isSelected());

        type(bind, R.id.et_username, TestHost.freshPhone());
        bind.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // With a phone and a code filled in, only the password is still missing, so that is the
        // toast confirm gives.
        type(bind, R.id.et_code, "1234");
        bind.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
