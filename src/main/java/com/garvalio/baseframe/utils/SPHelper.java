/*
 * Reads and writes key/value settings in one private SharedPreferences file shared by the whole
 * app, and every call reopens it through getSP. Setters commit with apply, so readers see the new
 * value at once while the disk write happens in the background.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，全应用共用一个文件
 */
public class SPHelper {

    private static final String SP_NAME = "app_config";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return getSP(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }

    public static double getDouble(Context context, String key, double def) {
        // Doubles are stored as their 64-bit long bit pattern, so a value comes back exactly as it
        // was written. The default is encoded the same way, so a missing key decodes back to def.
        return Double.longBitsToDouble(getSP(context).getLong(key, Double.doubleToLongBits(def)));
    }

    public static void setDouble(Context context, String key, double value) {
        getSP(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }
}
