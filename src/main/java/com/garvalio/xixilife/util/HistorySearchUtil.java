package com.garvalio.xixilife.util;

import android.content.Context;

import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索历史，按最新在前的顺序保存在 SharedPreferences
 */
public class HistorySearchUtil {

    private static final String SP_HOME_SEARCH_HISTORY = "sp_home_search_history";

    public static List<String> getHomeSearchHistory(Context context) {
        JSONArray array = JSONTools.parseArray(SPHelper.getString(context, SP_HOME_SEARCH_HISTORY));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static void setHomeSearchHistory(Context context, List<String> list) {
        SPHelper.setString(context, SP_HOME_SEARCH_HISTORY, JSONTools.toJSONArrayString(list));
    }
}
