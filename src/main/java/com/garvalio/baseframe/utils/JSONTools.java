/*
 * Null-tolerant readers over org.json: parse failures and missing or mistyped keys give an empty
 * object or array, "" or a default number, so calls can be chained without checks. The opt lookups
 * of JSONObject and JSONArray do the work; these wrappers add the null-receiver guard and replace
 * null results with empty containers.
 */
package com.garvalio.baseframe.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON 工具类：取值不抛异常，缺少的键返回 ""、0 或空的对象/数组
 */
public class JSONTools {

    public static JSONObject parseJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 对象和数组返回其 JSON 文本，调用方会再解析
     */
    public static String getString(JSONObject obj, String key) {
        Object value = obj == null ? null : obj.opt(key);
        // A missing key and an explicit JSON null both become "".
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Numbers and booleans come back as their text, e.g. 12 as "12".
        return value.toString();
    }

    public static String getString(String json, String key) {
        return getString(parseJSON(json), key);
    }

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        // optInt also converts numeric strings, so "5" gives 5; other values give def.
        return obj == null ? def : obj.optInt(key, def);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optLong(key, 0);
    }

    public static float getFloat(JSONObject obj, String key) {
        // Narrowed from the double read, so precision beyond float is lost.
        return (float) getDouble(obj, key);
    }

    public static double getDouble(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optDouble(key, 0);
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        return obj == null ? def : obj.optBoolean(key, def);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        JSONObject value = obj == null ? null : obj.optJSONObject(key);
        // The empty object returned for a missing key is not stored in obj, so filling it leaves
        // obj unchanged.
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray value = obj == null ? null : obj.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    public static String toJSONArrayString(List<String> list) {
        return new JSONArray(list).toString();
    }
}
