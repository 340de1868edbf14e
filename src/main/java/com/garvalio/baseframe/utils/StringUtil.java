/*
 * Small string helpers: emptiness tests, random alphanumeric strings, and input checks for phone,
 * captcha and password. Each input check works out its format result first and passes it to check.
 * check shows a short toast naming the problem: one message when the input is null or empty,
 * another when it is present but malformed.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garvalio.baseframe.R;
import com.garvalio.baseframe.view.BaseToast;

import java.util.Random;

/**
 * 字符串工具类：判空、随机串、输入校验（校验失败时自己提示）
 */
public class StringUtil {

    /**
     * The 62 characters genRandom picks from, each with equal chance.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean notEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Builds len characters, each picked on its own; a len of 0 or less yields an empty string.
     */
    public static String genRandom(int len) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNo(Context context, String phone) {
        // The regex must match the whole string: 12345678901 passes, while a 10-digit number or
        // one with a country prefix fails.
        return check(context, phone, phone != null && phone.matches("1\\d{10}"),
                R.string.util_input_phone, R.string.util_phone_error);
    }

    /**
     * 验证码：4-6 位数字
     */
    public static boolean isCaptcha(Context context, String code) {
        return check(context, code, code != null && code.matches("\\d{4,6}"),
                R.string.util_input_code, R.string.util_code_error);
    }

    /**
     * 密码：6-16 位
     */
    public static boolean isPassword(Context context, String pwd) {
        return check(context, pwd, isPassword(pwd), R.string.util_input_pwd, R.string.util_pwd_error);
    }

    /**
     * Only the char count is checked, not which characters they are, so any 6 to 16 UTF-16 chars
     * pass.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    /**
     * Emptiness is tested before valid, so an empty field gets the "please input" message rather
     * than the format error, even though valid is already false for it.
     */
    private static boolean check(Context context, String str, boolean valid, int emptyMsg, int errorMsg) {
        if (isEmpty(str)) {
            new BaseToast(context).showShortToast(emptyMsg);
            return false;
        }
        if (!valid) {
            new BaseToast(context).showShortToast(errorMsg);
        }
        return valid;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
