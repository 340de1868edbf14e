/*
 * Maps one rechargeable goods item, keeping every value as a string, including the price and the
 * unit code; the private parseJson runs only from the constructor.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 充值商品bean
 */
public class RechargeMenuHuaFeiGoods extends ItemObj {
    public String telservicecategoodsId;//充值商品id
    public String telservicecategoodsName;//充值商品类型名称
    public String telservicecategoodsPrice;//充值商品优惠价
    public String telservicecategoodsNorms;//充值商品规格
    public String goodstype;//商品类型:1-话费，2-流量
    public String telservicecategoodsImg;//商品图片
    public String telservicecategoodsUt;//流量商品单位: 0-MB，1-GB


    public RechargeMenuHuaFeiGoods(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        if (json == null) return;
        // ItemObj's id and name are not touched; the goods id is kept as text in
        // telservicecategoodsId.
        telservicecategoodsId = JSONTools.getString(json, "telservicecategoodsId");
        telservicecategoodsName = JSONTools.getString(json, "telservicecategoodsName");
        telservicecategoodsNorms = JSONTools.getString(json, "telservicecategoodsNorms");
        // The price stays a string, so any arithmetic needs the caller to parse it first.
        telservicecategoodsPrice = JSONTools.getString(json, "telservicecategoodsPrice");
        telservicecategoodsUt = JSONTools.getString(json, "telservicecategoodsUt");
    }

}
