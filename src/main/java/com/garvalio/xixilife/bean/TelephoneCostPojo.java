/*
 * Maps one phone plan entry, using the keys tcId, tcName, discountInfor, couponInfor and
 * reallMoney, into private fields.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

public class TelephoneCostPojo extends ItemObj {

    /**
     * These private id and name hide ItemObj's public fields; parseJson writes these copies and
     * leaves the inherited ones at 0 and null.
     */
    private int id;//套餐ID
    private String name;//套餐名字

    private float reallMoney;//实际支付金额
    private String discountInfor;//优惠信息
    private String couponInfor;//优惠券信息

    public TelephoneCostPojo(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        id = JSONTools.getInt(json, "tcId");
        name = JSONTools.getString(json, "tcName");//名字
        discountInfor = JSONTools.getString(json, "discountInfor");//优惠信息
        couponInfor = JSONTools.getString(json, "couponInfor");
        reallMoney = JSONTools.getFloat(json, "reallMoney");

    }

}
