package com.garvalio.xixilife.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 秒级时间戳文字转为 yyyy-MM-dd HH:mm，不是数字时返回 null
     */
    public static String formatTimestamp(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
