/*
 * Maps one coupon JSON object, with keys prefixed cu, cc, ua, dc and s, onto public fields;
 * construction runs parseJson once, and parseJson can be called again to overwrite the same
 * instance.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

public class CouponBean extends ItemObj {
    public float rebate; //返利比例
    public float money; //面额
    public long startTime; //开始使用时间
    public long endTime; //截止使用时间
    public int type; //优惠券类型：1-普通，2-包月，3前台扣费
    public int count; //使用次数
    public int serviceID; //服务人ID，无指定时为-1
    public String serviceName; //服务人昵称
    public String deviceName;//天猫魔屏名称
    public String schoolName;//学校名称



    public CouponBean(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        id = JSONTools.getInt(json, "cuId");
        // -1 is passed as the default here, which matches the field note that a coupon with no
        // assigned server holds -1.
        serviceID = JSONTools.getInt(json, "uaServerId", -1);
        // The coupon type number comes from ccId, and its label from ccName goes into the
        // inherited name.
        type = JSONTools.getInt(json, "ccId");
        name = JSONTools.getString(json, "ccName");
        deviceName = JSONTools.getString(json, "dcName");//天猫魔屏名称
        serviceName = JSONTools.getString(json, "sUserName");
        schoolName= JSONTools.getString(json, "sName");
        count = JSONTools.getInt(json, "cuLaveTime");

        rebate = JSONTools.getFloat(json, "cuRebate");
        money = JSONTools.getFloat(json, "cuMoney");
        endTime = JSONTools.getLong(json, "cuUseEndTime");
        startTime = JSONTools.getLong(json, "cuUseBeginTime");

    }


}
