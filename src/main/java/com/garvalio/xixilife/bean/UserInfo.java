/*
 * Holds one user's profile parsed from JSON; like Order, it implements Serializable directly
 * rather than extending ItemObj.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户信息对象
 */
public class UserInfo implements Serializable {
    public int id;
    public String username;
    public String nickname;
    public String headImage;
    public String address;
    public float balance;
    public int coupon;
    public int sex;
    public int schoolID;
    public String schoolName;
    public int floorID;
    public String floorName;


    public UserInfo(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        // The keys mix naming styles: profile data comes from u-prefixed keys, while school_name,
        // ban_name, total_money and coupon_num use snake case.
        id = JSONTools.getInt(json, "uId");
        username = JSONTools.getString(json, "uUserName");
        nickname = JSONTools.getString(json, "uNickName");
        headImage = JSONTools.getString(json, "uHeadImg");
        address = JSONTools.getString(json, "uAddr");

        sex = JSONTools.getInt(json, "uSex");
        schoolID = JSONTools.getInt(json, "uUniversityId");
        schoolName = JSONTools.getString(json, "school_name");
        floorID = JSONTools.getInt(json, "uBanId");
        floorName = JSONTools.getString(json, "ban_name");
        // balance takes total_money as a float, and coupon takes coupon_num as an int count rather
        // than as a list.
        balance = JSONTools.getFloat(json, "total_money");
        coupon = JSONTools.getInt(json, "coupon_num");
    }

}
