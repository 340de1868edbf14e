/*
 * Maps one order notification, with keys prefixed no, o, u, ua and d, onto fields; the
 * notification id and title fill ItemObj.id and name, and the other fields describe the related
 * order, device and user.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 订单消息对象
 */
public class MsgOrder extends ItemObj {
    public int serviceID; //服务人ID
    public String deviceID;//设备ID
    public int userID; //对应的用户ID
    public long addTime; //消息添加时间
    public String username;//用户名
    public String NO; //订单编号
    public String deviceName; //设备名字
    public String address;//设备所在地址
    public float payMoney;
    public float refundMoney;
    public long startTime;//订单启动时间
    public boolean isRead;

    public MsgOrder(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;
        id = JSONTools.getInt(json, "noId");
        name = JSONTools.getString(json, "noTitle");
        // false is passed as the default value for the read flag.
        isRead = JSONTools.getBoolean(json, "noIsReadUser", false);
        // Unlike CouponBean, no -1 default is passed here for uaServerId.
        serviceID = JSONTools.getInt(json, "uaServerId");
        userID = JSONTools.getInt(json, "uId");
        username = JSONTools.getString(json, "uUserName");
        deviceID = JSONTools.getString(json, "dId");
        NO = JSONTools.getString(json, "oSn");
        deviceName = JSONTools.getString(json, "noDeviceName");
        address = JSONTools.getString(json, "noSname");
        // Paid and refunded amounts are kept as separate floats; nothing here nets one against the
        // other.
        payMoney = JSONTools.getFloat(json, "oPayMoney");
        refundMoney = JSONTools.getFloat(json, "oRefundMoney");
        addTime = JSONTools.getLong(json, "noAddTime");
        startTime = JSONTools.getLong(json, "oStartTime");
    }
}
