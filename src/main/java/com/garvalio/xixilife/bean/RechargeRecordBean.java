/*
 * Holds one phone recharge record, either a call-credit order or a data-traffic order, in a single
 * set of string fields. The constructor picks a parser by type: 1 reads telfareo-prefixed keys,
 * and 2 reads teltraffico-prefixed keys into the same fields, so callers read both kinds alike.
 * The class is neither an ItemObj nor Serializable.
 */
package com.garvalio.xixilife.bean;

import com.garvalio.baseframe.utils.JSONTools;

import org.json.JSONObject;

/**
 * 充值记录bean
 */
public class RechargeRecordBean {
    public String telfareoId;//充值订单ID
    public String telfareoSn;//充值订单编号
    public String telfareotelnumber;//充值手机号码
    public String goodsname;//商品名称
    public String wtelservicecategoodsId;//充值套餐ID
    public String telfareoIsPay;//订单支付状态: 0-未支付，1-已支付
    public String telservicecategoodsPrice;//充值商品优惠价
    public String telservicecategoodsNorms;//充值商品规格
    public String telfareoAddTime;//订单添加时间

    public RechargeRecordBean(JSONObject json, int type) {
        switch (type) {
            case 1://话费充值
                parseJson(json);
                break;
            case 2://流量充值
                parseTrafficJson(json);
                break;
            // Any other type runs neither parser, so every field stays null.
            default:
                break;
        }
    }

    private void parseJson(JSONObject json) {
        if (json == null) return;
        telfareoId = JSONTools.getString(json, "telfareoId");
        telfareoSn = JSONTools.getString(json, "telfareoSn");
        telfareotelnumber = JSONTools.getString(json, "telfareotelnumber");
        goodsname = JSONTools.getString(json, "goodsname");
        telfareoIsPay = JSONTools.getString(json, "telfareoIsPay");
        // Pay state and add time are kept as text, so a caller needs to parse them before
        // comparing.
        telfareoAddTime = JSONTools.getString(json, "telfareoAddTime");
        wtelservicecategoodsId = JSONTools.getString(json, "wtelservicecategoodsId");
        telservicecategoodsPrice = JSONTools.getString(json, "telservicecategoodsPrice");
        telservicecategoodsNorms = JSONTools.getString(json, "telservicecategoodsNorms");
    }

    /**
     * Only the order keys differ: teltrafficoSn, for example, is stored in telfareoSn, while
     * goodsname, wtelservicecategoodsId, price and norms use the same keys as in parseJson.
     */
    private void parseTrafficJson(JSONObject json) {
        if (json == null) return;
        telfareoId = JSONTools.getString(json, "teltrafficoId");
        telfareoSn = JSONTools.getString(json, "teltrafficoSn");
        telfareotelnumber = JSONTools.getString(json, "teltrafficotelnumber");
        goodsname = JSONTools.getString(json, "goodsname");
        telfareoIsPay = JSONTools.getString(json, "teltrafficoIsPay");
        telfareoAddTime = JSONTools.getString(json, "teltrafficoAddTime");
        wtelservicecategoodsId = JSONTools.getString(json, "wtelservicecategoodsId");
        telservicecategoodsPrice = JSONTools.getString(json, "telservicecategoodsPrice");
        telservicecategoodsNorms = JSONTools.getString(json, "telservicecategoodsNorms");

    }
}
