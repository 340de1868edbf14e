/*
 * Formats numbers as fixed-point text with Locale.US, so the separator is always a dot, e.g.
 * 1234.5 gives "1234.50" from format2 and "1235" from format0 with half-up rounding.
 */
package com.garvalio.baseframe.utils;

import java.util.Locale;

/**
 * 数字格式化
 */
public class NumberUtil {

    /**
     * 保留两位小数
     */
    public static String format2(double number) {
        return String.format(Locale.US, "%.2f", number);
    }

    /**
     * 不保留小数
     */
    public static String format0(double number) {
        return String.format(Locale.US, "%.0f", number);
    }
}
