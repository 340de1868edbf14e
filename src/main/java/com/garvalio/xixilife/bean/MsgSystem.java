/*
 * Maps one system notification, with keys prefixed n, onto fields: nId and nTitle go into
 * ItemObj.id and name, nContext into content and nStatus into status.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 系统消息对象
 */
public class MsgSystem extends ItemObj {
    public int status;//对应数据库中的notificationtype表,0表示服务人与用户，1表示controller推送消息
    public boolean isRead;
    public String content;
    public long time;

    public MsgSystem(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        id = JSONTools.getInt(json, "nId");
        status = JSONTools.getInt(json, "nStatus");
        // The read flag uses the key is_read, with false passed as its default.
        isRead = JSONTools.getBoolean(json, "is_read", false);
        name = JSONTools.getString(json,"nTitle");
        content = JSONTools.getString(json, "nContext");
        time = JSONTools.getInt(json, "nAddTime");
    }
}
