/*
 * Holds one advertisement entry parsed from a JSON object whose keys carry a b prefix; the
 * constructor hands the object straight to parseJson, which copies each key into its matching
 * field.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 广告对象
 */
public class Banner extends ItemObj {
    public int status; // 广告状态: 1-启用，0-禁用
    public int type; // 广告类型: 1-app首页轮播
    public int sort; // 排序
    public String url; // 跳转链接地址
    public String image; // 图片地址
    public String title; // 标题
    public String content; // 内容
    public String mark; // 备注
    public long startTime; // 开始时间
    public long endTime; // 结束时间

    public Banner(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        // A null object is ignored, so the banner keeps Java defaults: zero for numbers and null
        // for strings.
        if (json == null)
            return;
        // The ad id is stored in the inherited ItemObj.id.
        id = JSONTools.getInt(json, "bId");
        status = JSONTools.getInt(json, "bStatus");
        type = JSONTools.getInt(json, "bType");
        sort = JSONTools.getInt(json, "bSort");
        url = JSONTools.getString(json, "bUrl");
        image = JSONTools.getString(json, "bImg");
        title = JSONTools.getString(json, "bTitle");
        content = JSONTools.getString(json, "bContent");
        mark = JSONTools.getString(json, "bRemark");
        startTime = JSONTools.getLong(json, "bStartTime");
        endTime = JSONTools.getLong(json, "bEndTime");
    }
}
