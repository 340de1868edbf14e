/*
 * Maps one goods entry of a device, with keys prefixed dg, onto fields; Device.parseJson builds
 * one of these for each element of its goodsList array.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

public class DeviceGood extends ItemObj {
    public int state; //所在设备里的商品上下架状态0-正常，1-下架（未激活的商品都为后者）
    public String image; //商品图片
    public String content; //商品描述
    public int time; //可挂载时长,单位为min
    public float price; //商品价格,包含优惠后费用

    public DeviceGood(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        // The goods id lands in the inherited ItemObj.id and the goods name in ItemObj.name.
        id = JSONTools.getInt(json, "dgId");

        state = JSONTools.getInt(json, "dgStateNO");
        name = JSONTools.getString(json, "dgName");
        //dgRemark存的是商品描述
        content = JSONTools.getString(json, "dgRemark");
        image = JSONTools.getString(json, "dgImg");

        time = JSONTools.getInt(json, "dgTunTime");
        price = JSONTools.getFloat(json, "dgMoney");
    }
}
