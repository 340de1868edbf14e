/*
 * Maps one device category, with keys prefixed dc, into ItemObj.id and name plus an image, a
 * status and two timestamps held as longs.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 天猫魔屏设备类型
 */
public class DeviceType extends ItemObj {
    public String image;//图片
    public int status;//设备类型状态： -1-删除，0-禁用，1-启用
    public long addTime;
    public long updateTime;


    public DeviceType(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        // A null object leaves status at 0, which the field note lists as disabled rather than
        // deleted.
        if (json == null)
            return;
        id = JSONTools.getInt(json, "dcId");
        status = JSONTools.getInt(json, "dcStatus");
        name = JSONTools.getString(json, "dcName");
        image = JSONTools.getString(json, "dcImg");

        addTime = JSONTools.getLong(json, "dcAddTime");
        updateTime = JSONTools.getLong(json, "dcUpdateTime");
    }
}
