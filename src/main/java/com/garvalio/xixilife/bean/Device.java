/*
 * Builds one device from JSON: scalar keys fill the fields, then each element of the goodsList
 * array becomes a DeviceGood in mGoodList. The same parseJson serves both a new device and a
 * refresh of an existing one, and getGoodList and setGoodList share that one list reference.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device extends ItemObj {
    public String NO; //设备编号
    public String address; //所在地址
    public String distance; //距离
    public long endTime;  //会员到期时间
    /**
     * This String id hides the int id inherited from ItemObj; parseJson fills this one, so
     * ItemObj.id stays 0.
     */
    public String id;//dId设备ID
    public int state; //设备状态(0-待激活，1-空闲，2-预占用，3-占用)
    public int serviceID;

    public String type; //dcName对应的设备类型名称
    public String typeImage;//设备类型图片
    private List<DeviceGood> mGoodList; //设备下挂载的商品列表


    public double longitude;//所在经度
    public double latitude;//所在纬度

    public Device(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        id = JSONTools.getString(json, "dId");//dId设备ID
        state = JSONTools.getInt(json, "dState");
        serviceID = JSONTools.getInt(json, "uaServerId", -1);

        NO = JSONTools.getString(json, "dNum");
        name = JSONTools.getString(json, "dName");
        type = JSONTools.getString(json, "dcName");
        typeImage = JSONTools.getString(json, "dcImg");

        address = JSONTools.getString(json, "sName");
        distance = JSONTools.getString(json, "distance");
        longitude = JSONTools.getDouble(json, "sLng");
        latitude = JSONTools.getDouble(json, "sLat");
        endTime = JSONTools.getLong(json, "dHoldEnding");

        // On the first parse the list is still null and is created here; clearing it keeps a
        // repeat parse from appending to the old goods, and a list given to setGoodList is the one
        // cleared and refilled. With a null json this step never runs, so getGoodList returns
        // null.
        if (mGoodList == null) mGoodList = new ArrayList<>();
        mGoodList.clear();
        JSONArray jGoods = JSONTools.getJSONArray(json, "goodsList");
        for (int i = 0; i < jGoods.length(); i++) {
            mGoodList.add(new DeviceGood(JSONTools.getJSONObject(jGoods, i)));
        }
    }

    public List<DeviceGood> getGoodList() {
        return mGoodList;
    }

    public void setGoodList(List<DeviceGood> mGoodList) {
        this.mGoodList = mGoodList;
    }
}
