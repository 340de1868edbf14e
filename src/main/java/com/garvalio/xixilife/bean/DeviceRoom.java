/*
 * Maps one room entry that holds devices: the sId key becomes ItemObj.id, sName becomes the name
 * and totalCount becomes the count.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 拥有设备的寝室对象
 */
public class DeviceRoom extends ItemObj {
    public int count;
    public float distance;

    public DeviceRoom(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) return;

        id = JSONTools.getInt(json, "sId");
        name = JSONTools.getString(json, "sName");
        // Distance is parsed as a float here, whereas Device keeps it as a string.
        distance = JSONTools.getFloat(json, "distance");
        count = JSONTools.getInt(json, "totalCount");

    }
}
