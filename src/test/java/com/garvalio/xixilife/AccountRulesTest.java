/*
 * Checks the JSON helpers that the account screens read server answers with, and the input checks
 * that decide whether a request is made. The JSON cases show a fallback instead of an exception:
 * empty text for a null, missing or unparseable value, 0 for a missing int, and an empty object or
 * array where the key is missing or holds another type. The input cases pin the length limits and
 * show that a rejected value leaves a toast.
 */
package com.garvalio.xixilife;

import android.content.Context;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garvalio.baseframe.utils.StringUtil.isCaptcha;
import static com.garvalio.baseframe.utils.StringUtil.isPassword;
import static com.garvalio.baseframe.utils.StringUtil.isPhoneNo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the account screens rest on: reading the server's answers, and deciding whether input is sent. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** HttpManager hands "data" on as text and the screens parse it again; missing or null values must not throw. */
    @Test
    public void jsonToolsReadAnswersSafely() {
        JSONObject answer = JSONTools.parseJSON("{\"status\":1,\"msg\":\"成功\",\"data\":{\"userAccessToken\":\"t1\","
                + "\"user\":{\"uUniversityId\":3}},\"none\":null,\"list\":[{\"a\":1},{\"a\":2}]}");
        // The data object comes back as its JSON text, which the next lines parse again.
        String data = JSONTools.getString(answer, "data");
        assertEquals("t1", JSONTools.getString(data, "userAccessToken"));
        assertEquals(3, JSONTools.getInt(JSONTools.getJSONObject(JSONTools.parseJSON(data), "user"), "uUniversityId"));
        assertEquals(2, JSONTools.parseArray(JSONTools.getString(answer, "list")).length());
        assertEquals("", JSONTools.getString(answer, "none"));
        assertEquals("", JSONTools.getString(answer, "missing"));
        assertEquals("", JSONTools.getString("<html>busy</html>", "msg"));
        assertEquals("", JSONTools.getString((JSONObject) null, "msg"));
        assertEquals(0, JSONTools.getInt(null, "status"));
        assertEquals("{}", JSONTools.getJSONObject(answer, "missing").toString());
        // The key holds an object, not an array, and still yields an empty array.
        assertEquals(0, JSONTools.getJSONArray(answer, "data").length());
    }

    /** Edges of the checks that decide whether a login, code or register request is sent at all. */
    @Test
    public void inputChecksDecideWhatIsSent() {
        Context c = RuntimeEnvironment.getApplication();
        // Exactly 11 digits pass; 10 digits, 12 digits or a letter fail.
        assertTrue(isPhoneNo(c, "19912345678"));
        assertFalse(isPhoneNo(c, "1991234567"));
        assertFalse(isPhoneNo(c, "199123456789"));
        assertFalse(isPhoneNo(c, "1991234567a"));
        assertFalse(isPhoneNo(c, null));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        // Captchas are 4 to 6 digits, and leading zeros count.
        assertTrue(isCaptcha(c, "0042"));
        assertTrue(isCaptcha(c, "123456"));
        assertFalse(isCaptcha(c, "123"));
        assertFalse(isCaptcha(c, "1234567"));
        assertFalse(isCaptcha(c, "12a4"));

        // Passwords of 6 and 16 characters pass and those of 5 and 17 fail; the last failure
        // leaves the length toast.
        assertTrue(isPassword(c, "a12345"));
        assertTrue(isPassword(c, "abcdefgh12345678"));
        assertFalse(isPassword(c, "a1234"));
        assertFalse(isPassword(c, "abcdefgh123456789"));
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
    }
}
