/*
 * Maps one wallet transaction: uarRmark fills ItemObj.name, uarMoney fills the amount and
 * uarAddTime fills the time.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

public class WalletRecord extends ItemObj {
    public String type; //耗财类型(0-充值账户，1-包月，2-前台使用
    public float money;
    public long time;

    public WalletRecord(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;
        name = JSONTools.getString(json, "uarRmark");
        // The type code is kept as a string, so comparisons against its codes must use string
        // values.
        type = JSONTools.getString(json, "uarType");
        money = JSONTools.getFloat(json, "uarMoney");
        time = JSONTools.getLong(json, "uarAddTime");
    }
}
