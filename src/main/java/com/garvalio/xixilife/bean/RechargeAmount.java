/*
 * Maps one recharge option, holding its money, payment and gift amounts plus the names of the
 * gifted coupons joined into one string.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值金额类
 */
public class RechargeAmount extends ItemObj {
    /**
     * These redeclare id and name and so hide ItemObj's fields; parseJson fills these copies.
     */
    public int id;
    public String name;//充值金额名称
    public float money;//充值的金额
    public float payment;//实际支付金额
    public float give;//赠送金额
    public String giveContent;//赠送优惠券

    public RechargeAmount(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;
        id = JSONTools.getInt(json, "urmId");
        name = JSONTools.getString(json, "urmName");
        money = JSONTools.getFloat(json, "urmMoney");
        payment = JSONTools.getFloat(json, "urmPayMoney");
        give = JSONTools.getFloat(json, "urmSendMoney");//赠送
        JSONArray jCoupons = JSONTools.getJSONArray(json, "couponList");
        // Titles are joined with a newline between them and none after the last: for titles A, B
        // and C the loop builds A, newline, B, newline, C. An empty array leaves an empty string.
        giveContent = "";
        for (int i = 0; i < jCoupons.length(); i++) {
            JSONObject coupon = JSONTools.getJSONObject(jCoupons, i);
            String couponName = JSONTools.getString(coupon, "cTitle");
            giveContent += couponName;
            giveContent += i < jCoupons.length() - 1 ? "\n" : "";
        }
    }

}
