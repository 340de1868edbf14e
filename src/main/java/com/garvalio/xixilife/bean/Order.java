/*
 * Holds one order record parsed from JSON, with keys mostly prefixed o. It implements Serializable
 * directly instead of extending ItemObj, so id and name are its own fields and it has no check or
 * value. The constructor runs parseJson once; a null object leaves every number at 0 and every
 * string null.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单记录对象
 */
public class Order implements Serializable {
    public int serviceID; //服务人ID
    public int state; //订单状态(0-待提交，1-待挂载，2-已挂载，3-待释放，4-已释放，5-待支付，16-待提交商品，封装类改为1时，6-已取消)
    public String typeName; //设备类型名称
    public String name; //商品名
    public String deviceName;
    public String orderNumber;
    public long startTime; //挂载开始时间
    public long endTime; //挂载结束时间
    public int runTime; //挂载总时长,单位为分钟
    public long updateTime; //订单状态改变时间
    public float amount; //订单总费用
    public String msg; //挂载流程信息
    public long payTime; //支付时间
    public float payment; //实际支付
    public int payWay; //支付方式（0-支付宝，1-微信，2-余额）
    public int payState; //支付状态(0-未支付，1-已支付)
    public long addTime; //提交订单时间
    public int id;//订单Id
    public int type;//订单状态(0-充值，1-天猫魔屏)


    public Order(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;
        // The order id comes from oId; name is the goods name from dgName, while the device name
        // goes to deviceName.
        id = JSONTools.getInt(json, "oId");
        state = JSONTools.getInt(json, "oState");
        serviceID = JSONTools.getInt(json, "uaServerId");
        type = JSONTools.getInt(json, "type");
        payState = JSONTools.getInt(json, "oIsPay");
        payWay = JSONTools.getInt(json, "oPayWay");
        name = JSONTools.getString(json, "dgName");
        typeName = JSONTools.getString(json, "dcName");
        deviceName = JSONTools.getString(json, "dName");
        orderNumber = JSONTools.getString(json, "oSn");
        msg = JSONTools.getString(json, "statusMsg");
        // amount is the total charge from oMoney and payment is the amount actually paid from
        // oPayMoney; each is read on its own, and the code derives neither from the other.
        amount = JSONTools.getFloat(json, "oMoney");
        payment = JSONTools.getFloat(json, "oPayMoney");
        addTime = JSONTools.getLong(json, "oAddTime");
        payTime = JSONTools.getLong(json, "oPayTime");
        startTime = JSONTools.getLong(json, "oStartTime");
        runTime = JSONTools.getInt(json, "oRunTime");
        endTime = JSONTools.getLong(json, "oEndTime");
        updateTime = JSONTools.getLong(json, "oUpdateTime");
    }
}
