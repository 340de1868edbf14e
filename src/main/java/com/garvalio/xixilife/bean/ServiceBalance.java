/*
 * Maps the balance held for one server's room: the uaServerId key becomes ItemObj.id and sUserName
 * becomes the name.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 服务人寝室余额对象
 */
public class ServiceBalance extends ItemObj {
    public String realName; //姓名
    public String phone; //手机号
    public float total; //当前寝室总余额
    public float recharge; //充值现金
    public float give; //赠券额度

    public ServiceBalance(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;
        id = JSONTools.getInt(json, "uaServerId");
        name = JSONTools.getString(json, "sUserName");
        realName = JSONTools.getString(json, "sRealName");
        phone = JSONTools.getString(json, "sPhone");
        // The total is read from totalAccount rather than computed, so nothing here checks it
        // against recharge plus give.
        total = JSONTools.getFloat(json, "totalAccount");
        give = JSONTools.getFloat(json, "uaSendAccount");
        recharge = JSONTools.getFloat(json, "uaAccount");
    }
}
