/*
 * Converts between dates, epoch-millisecond values and pattern-formatted strings, and answers
 * calendar questions about today, yesterday, the current week and the current month. The
 * format(Date, String) overload is the common end point: the other format overloads, reformat,
 * fewDay, showTime and the month and week helpers all build a Date and hand it there. A blank
 * pattern falls back to yyyy-MM-dd HH:mm:ss, and parsing goes through toDate or toLong, which
 * print parse failures and return null or 0 instead of throwing. The day-shifting helpers first
 * render a date as text, then parse it back in fewDay before moving it. Each call makes its own
 * SimpleDateFormat and Calendar in the default locale and time zone, so calls share no state.
 */
package com.garvalio.baseframe.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间/日期工具类<br>
 */
public class TimeUtil {

    /**
     * 格式化日期为指定格式字符串，格式为空时默认 yyyy-MM-dd HH:mm:ss
     *
     * @param time
     *@return java.lang.String
     */

    public static String format(java.util.Date time, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        String str;
        // A null date gives an empty string, not an exception; the string overloads and reformat
        // rely on this when parsing fails.
        if (time == null) {
            str = "";
        } else {
            // The pattern is applied in the default locale and time zone; a pattern
            // SimpleDateFormat rejects throws IllegalArgumentException here, and nothing catches
            // it.
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(format);
            str = df.format(time);
        }

        return str;
    }

    /**
     * 格式化当前日期为指定String 字符串
     *
     * @param format
     *@return java.lang.String
     */

    public static String format(String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        return format(new Date(), format);
    }

    /**
     * 格式化毫秒时间为指定格式 字符串
     *
     * @param time
     * @param format
     *@return java.lang.String
     */

    public static String format(long time, String format) {
        // time counts milliseconds since the epoch, so 0 formats as the epoch instant shown in the
        // device's time zone.
        Date date = new Date(time);
        return format(date,format);
    }

    /**
     * 格式化毫秒时间字符串为指定格式 字符串
     *
     * @param time
     * @param format
     *@return java.lang.String
     */

    public static String format(String time, String format) {
        Date date = null;
        try {
            // time must be decimal epoch milliseconds; null or non-numeric text throws
            // NumberFormatException, which is caught, so date stays null and the result is "",
            // e.g. "abc" gives "".
            date = new Date(Long.valueOf(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return format(date,format);
    }

    /**
     * 将秒数格式化为天/小时/分/秒
     *
     * @param seconds
     * @param day
     * @param hour
     * @param minutes
     *@return java.lang.String
     */
    public static String formatSeconds(int seconds, String day, String hour, String minutes, String second) {

        // Splits the total by successive division into seconds, minutes, hours and days, appending
        // each part with its label only when that label is non-empty. Example: 90061 gives m=1501,
        // s=1, then h=25, m=1, then d=1, h=1, so "1d1h1m1s" with labels d, h, m, s. Zero or
        // negative input gives "".
        int s = seconds;

        StringBuilder sb = new StringBuilder();

        if (s >= 60) {
            int m = s / 60;
            s = s % 60;

            if (m >= 60) {
                int h = m / 60;
                m = m % 60;

                if (h >= 24) {
                    int d = h / 24;
                    h = h % 24;
                    if (!TextUtils.isEmpty(day)) {
                        sb.append(d).append(day);
                    }
                }
                // Once the total reaches an hour, hours are written even when zero, e.g. 86400
                // gives "1" day and "0" hour, while zero minutes and seconds are left out.
                if (!TextUtils.isEmpty(hour)) {
                    sb.append(h).append(hour);
                }
            }
            if (m > 0) {
                if (!TextUtils.isEmpty(minutes)) {
                    sb.append(m).append(minutes);
                }
            }
        }
        if (s > 0) {
            if (!TextUtils.isEmpty(second)) {
                sb.append(s).append(second);
            }
        }

        return sb.toString();
    }

    public static Date toDate(String time, String format) {
        Date date = null;
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        try {
            // On a ParseException the error is printed and null is returned, which format then
            // turns into "".
            date = new java.text.SimpleDateFormat(format).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static long toLong(String time, String format) {

        long millis = 0;

        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        try {
            // A failed parse leaves millis at 0, so 0 stands both for a failure and for text that
            // parses to the epoch instant.
            millis = new java.text.SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    public static String toLongPHP(String time, String format) {
        String result;
        long millis = toLong(time, format);
        // Integer division truncates to whole seconds, e.g. 1500 ms gives "1"; any result not
        // above 0, including a failed parse, gives "0".
        if (millis > 0) {
            result = String.valueOf(millis / 1000);
        } else {
            result = "0";
        }
        return result;
    }

    public static String toLongString(String time, String format) {
        // A failed parse gives "0".
        return toLong(time, format) + "";
    }


    /**
     * Re-formats a date string from fromFormat into toFormat; text that fromFormat cannot parse
     * gives "".
     */
    public static String reformat(String time, String fromFormat, String toFormat) {
        Date date = toDate(time, fromFormat);
        return format(date, toFormat);
    }

    /**
     * 判断某个时间是不是今天
     *
     * @param lTime
     * @return
     */
    public static boolean isToday(long lTime) {
        Calendar calendar = Calendar.getInstance();

        // The start and end of the current local day come from one calendar: time fields of now
        // are zeroed for the start, then set to 23:59:59.999 for the end, and both bounds count as
        // inside.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startL = calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endL = calendar.getTime().getTime();
        return lTime >= startL && lTime <= endL;
    }


    /**
     * 判断某个时间是不是昨天
     *
     * @param lTime
     * @return
     */
    public static boolean isYesterday(long lTime) {

        Calendar calendar = Calendar.getInstance();

        // Stepping back one day before zeroing the time lets Calendar cross month and year ends,
        // e.g. the 1st of March becomes the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startL = calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endL = calendar.getTime().getTime();

        return lTime >= startL && lTime <= endL;
    }

    /**
     * 显示时间
     *
     * @param time
     * @return
     */
    public static String showTime(long time) {
        String format;
        Date date = new Date(time);
        if (isToday(time)) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Today's times use the 12-hour hh pattern with a label picked from the hour: 0-6,
            // 7-11, 12-17 and 18-23. Example: 19:30 has hour 19 > 17, so the evening label with
            // "07:30". Yesterday and earlier use 24-hour HH.
            if (hour > 17) {
                format = "晚上 hh:mm";
            } else if (hour >= 0 && hour <= 6) {
                format = "凌晨 hh:mm";
            } else if (hour > 11 && hour <= 17) {
                format = "下午 hh:mm";
            } else {
                format = "上午 hh:mm";
            }
        } else if (isYesterday(time)) {
            format = "昨天 HH:mm";
        } else {
            format = "M月d日 HH:mm";
        }
        return format(time,format);
    }

    /**
     * One minute, 60,000 ms.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 1000 * 60;

    public static boolean isNear(long time1, long time2) {
        // The absolute difference must be strictly under one minute, e.g. 59,999 ms apart is near
        // and 60,000 is not.
        long diff = time1 - time2;
        if (diff < 0) {
            diff = 0 - diff;
        }
        return diff < INTERVAL_IN_MILLISECONDS;
    }


    /**
     * 明天日期
     *
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String tomorrow(String format) {
        // The same pattern renders today and is parsed back in fewDay, so it must round-trip; with
        // yyyy-MM-dd the time of day is dropped.
        String today = format(format);
        return fewDay(today, 1, format);
    }

    /**
     * 后几天的日期
     *
     * @param day
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String afterDays(int day, String format) {
        String today = format(format);
        return fewDay(today, day, format);
    }

    /**
     * 前几天的日期
     *
     * @param day
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String beforeDays(int day, String format) {
        String today = format(format);
        // A positive day count is negated so fewDay moves backwards.
        return fewDay(today, 0 - day, format);
    }

    /**
     * date后days天的日期
     *
     * @param date
     * @param days
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String fewDay(String date, int days, String format) {
        Calendar cl = Calendar.getInstance();
        Date parsed = toDate(date, format);
        // Text the format cannot parse gives "", as format does for a null date.
        if (parsed == null) {
            return "";
        }
        cl.setTime(parsed);
        int day = cl.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient by default, so a day outside the month carries into the next or
        // previous one, e.g. 31 January plus 1 sets day 32, giving 1 February.
        cl.set(Calendar.DAY_OF_MONTH, day + days);
        Date date2 = cl.getTime();
        return format(date2, format);
    }

    /**
     * date前一天的日期
     *
     * @param date 毫秒时间字符串
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String getBeforeDay(String date, String format) {

        // date is epoch milliseconds as text; it is formatted first, then parsed back and shifted,
        // and non-numeric input gives "" at the first step and "" again from fewDay.
        return fewDay(format(date, format), -1, format);
    }

    /**
     * date后一天的日期
     *
     * @param date 毫秒时间字符串
     * @param format("yyyy-MM-dd")
     * @return
     */
    public static String getAfterDay(String date, String format) {

        return fewDay(format(date, format), 1, format);
    }

    /**
     * @param format("yyyy-MM-dd")
     * @return 月的第一天
     */
    public static String getMonthFirst(String format) {
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        // Only the day of month changes, so a pattern with time fields shows the current clock
        // time.
        Date date = calendar.getTime();
        return format(date, format);
    }

    /**
     * @param format("yyyy-MM-dd")
     * @return 月的最后一天
     */
    public static String getMonthLast(String format) {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, e.g. 29 for a leap-year
        // February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date date = calendar.getTime();
        return format(date, format);
    }

    /**
     * @return 周数
     */
    public int getWeekOfMonth() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.WEEK_OF_MONTH);
        // On Sunday one is subtracted so that Sunday counts with the days before it, as in a week
        // starting on Monday; a month beginning on a Sunday can give 0.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week -= 1;
        }
        return week;
    }

    /**
     * @return 星期数
     */
    public int getDayOfWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7; this remaps to Monday 1 through Sunday 7.
        if (day_of_week == Calendar.SUNDAY) {
            day_of_week = 7;
        } else {
            day_of_week -= 1;
        }
        return day_of_week;
    }

    /**
     * @param dayOfWeek 星期几(1-7)
     * @param format 日期形式("yyyy-MM-dd")
     * @return 本周该天的日期
     */
    public static String getDayOfWeek(int dayOfWeek, String format) {
        // dayOfWeek is clamped to 1-7, Monday to Sunday.
        if (dayOfWeek < 1) {
            dayOfWeek = 1;
        }
        if (dayOfWeek > 7) {
            dayOfWeek = 7;
        }
        Calendar c = Calendar.getInstance();
        //星期中的第几天
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        // Sunday gives 0 after subtracting one and becomes 7, so the week runs Monday to Sunday.
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Example: on a Wednesday (3) with dayOfWeek=1, the calendar moves -3+1 = -2 days to Monday
        // of the same week.
        c.add(Calendar.DATE, -day_of_week + dayOfWeek);
        return format(c.getTime(), format);
    }

    /**
     * @param format 日期形式("yyyy-MM-dd")
     * @return 星期日日期
     */
    public static String getSunday(String format) {
        // The Sunday of the current Monday-start week, so on a Monday it is six days ahead.
        return getDayOfWeek(7, format);
    }

}
