/*
 * Maps one recharge category into three string fields; parseJson is private, so an instance is
 * filled only at construction, and ItemObj's id and name stay unset.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 充值菜單列表bean
 */
public class RechargeMenu extends ItemObj {
    public String telserviceCateId;//充值類型ID
    public String telserviceCateName;//充值類型名字
    public String telserviceCateImg;//充值類型圖片

    public RechargeMenu(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        // A null object leaves all three strings null.
        if (json == null) return;
        telserviceCateId = JSONTools.getString(json, "telserviceCateId");
        telserviceCateName = JSONTools.getString(json, "telserviceCateName");
        telserviceCateImg = JSONTools.getString(json, "telserviceCateImg");
    }

}
