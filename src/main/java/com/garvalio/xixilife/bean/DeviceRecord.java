/*
 * Holds one usage record of a device: parseJson copies the device name into ItemObj.name, the type
 * name from dcName, and the start time from oStartTime, leaving ItemObj.id at 0.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 设备的使用记录对象
 */
public class DeviceRecord extends ItemObj {
    public String type;//设备类型
    public long time;//使用时间

    public DeviceRecord(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;


        name = JSONTools.getString(json, "dName");
        type = JSONTools.getString(json, "dcName");
        time = JSONTools.getLong(json, "oStartTime");
    }
}
