/*
 * Lets the user pick a recharge product for a phone number and place an order for it. initData
 * requests a goods list for the category passed in the intent, and typing the third digit of the
 * number requests the list again for the carrier that prefix maps to. httpCallBack hands the reply
 * to parseData, which refills myList for the grid adapter. Tapping a grid cell stores
 * selectedPosition and its price, the pay button posts an order built from
 * myList.get(selectedPosition), and a reply carrying an order id opens the payment screen with the
 * same goods fields. selectedPosition ties these steps together and is reset each time loadData
 * posts a goods-list request.
 */
package com.garvalio.xixilife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.view.NoScrollGridView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.RechargeMenuHuaFeiGoods;
import com.garvalio.xixilife.bean.UserInfo;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends BaseActivity {

    /**
     * Request ids passed to post and matched in httpCallBack, which tells a goods-list reply from
     * an order reply by them.
     */
    private final int REQUEST_ID_RECHARGE_GOODS_TYPE = 100088;

    private final int REQUEST_ID_RECHARGE_ORDERID = 100866;

    private Context myContext;
    private NoScrollGridView nsg_Goodsview;
    private Myadaptere myadapter;
    /**
     * Goods from the latest list reply, in grid order; grid positions index straight into it.
     */
    private List<RechargeMenuHuaFeiGoods> myList = new ArrayList<RechargeMenuHuaFeiGoods>();
    /**
     * One entry per grid position seen by getView, holding the row holder under "VH" and its
     * "position", so highlightSelected can recolor rows other than the tapped one.
     */
    private List<Map<Object, Object>> rowHolders = new ArrayList<Map<Object, Object>>();
    private TextView tv_PayMoney, tv_CC;
    private EditText et_Phone;
    private Button bt_Pay;
    /**
     * Price string of the tapped item, read by the handler when it rewrites the amount label.
     */
    private String selectedPrice = "";
    private String cateId;
    /**
     * Stays -1 unless the launching intent carries "schoolID"; it is sent unchanged with the
     * order.
     */
    private int schoolId = -1;
    private String orderId;
    /**
     * Index into myList of the tapped goods, -1 when none; the pay button and loadData mode 1 both
     * refuse to order while it is -1.
     */
    private int selectedPosition = -1;
    private UserInfo mUserInfo;

    /**
     * Message 1 rewrites the amount label from selectedPrice; the grid click sets selectedPrice
     * before sending it, so the label shows the tapped price.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tv_PayMoney.setText("￥：" + selectedPrice + "元");
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        myContext = this;
        setContentView(R.layout.activity_recharge_pay);

        tv_PayMoney = (TextView) findViewById(R.id.tv_r6_t2);
        et_Phone = (EditText) findViewById(R.id.et_phone_re);
        bt_Pay = (Button) findViewById(R.id.btn_confirm_re);
        tv_CC = (TextView) findViewById(R.id.tv_relative5);

        nsg_Goodsview = (NoScrollGridView) findViewById(R.id.re_amount_nosrco);
    }

    @Override
    protected void initData() {
        /**
         * 获取本地登录信息
         */
        mUserInfo = new UserInfo(JSONTools.parseJSON(SPHelper.getString(myContext, "sp_user_account")));

        schoolId = getIntent().getIntExtra("schoolID", -1);

        myadapter = new Myadaptere();
        nsg_Goodsview.setAdapter(myadapter);

        cateId = getIntent().getStringExtra("telserviceCateId");
        mBaseTitle.setTitle("" + getIntent().getStringExtra("telserviceCateName"));
        mBaseTitle.setLeftText("返回");
        mBaseTitle.setLeftIcon(R.mipmap.fanhui);
        mBaseTitle.setRightText("充值记录");
        mBaseTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(myContext, RechargeRecordListActivity.class);
                intent.putExtra("UserIDTemp", mUserInfo.id);
                intent.putExtra("GoodsType", "" + cateId);
                startActivity(intent);
            }
        });
        // The first list is requested with goodstype 2, before any number has been typed.
        loadData(0, cateId, 2);
        showLoadingView(true);

        bt_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number that fails StringUtil.isPhoneNo leads to nothing here; a valid number
                // with no chosen item shows the toast below.
                if (StringUtil.isPhoneNo(myContext, et_Phone.getText().toString())) {
                    if (myList.size() > 0 && selectedPosition > -1) {
                        //判断能否加载到商品信息

                        //对接下单地址，成功后在链接、处理不获取商品信息

                        //之后界面跳转到支付界面
                        loadData(1, cateId, 0);
                        showLoadingView(true);
                    } else {
                        showToast("请选择一个商品进行充值");
                    }
                }
            }
        });

        //判断手机号运营商，进行获取商品类型
        //手机号变动监听
        et_Phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs whenever the text becomes exactly three characters long, including when
                // deleting back down to three, so "1385" edited to "138" repeats the carrier
                // lookup and the list request.
                if (s.length() == 3) {
                    int goodstype = 0;
                    String carrierName = "运营商暂时未知";
                    // Carrier codes 1, 2 and 3 become the same goodstype plus a carrier label; any
                    // other code keeps goodstype 0 and the unknown label, and loadData then posts
                    // nothing.
                    int carrier = EditTextUtil.getCarrier(s.toString());
                    switch (carrier) {
                        case 1:
                            goodstype = 1;
                            carrierName = "中国移动";
                            break;
                        case 3:
                            goodstype = 3;
                            carrierName = "中国电信";
                            break;
                        case 2:
                            goodstype = 2;
                            carrierName = "中国联通";
                            break;
                    }
                    tv_CC.setText("" + carrierName);
                    loadData(0, cateId, goodstype);
                    // An unknown carrier sends no request, so nothing would end the loading view.
                    showLoadingView(goodstype != 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void reloadData() {
        super.reloadData();
        loadData(0, cateId, 2);
        showLoadingView(true);
    }

    /**
     * Mode 0 requests the goods list for cateId and goodstype type, skipping type 0; mode 1 posts
     * an order for the chosen item; any other mode does nothing.
     */
    protected void loadData(int mode, String cateId, int type) {
        Map<String, String> params = new HashMap<String, String>();
        switch (mode) {
            case 0:
                if (type != 0) {
                    params.put("telserviceCateId", "" + cateId);
                    params.put("goodstype", "" + type);
                    post(REQUEST_ID_RECHARGE_GOODS_TYPE,
                            "http://api.example/index.php/Api/ordertest/GoodsList", params);
                    // The amount label drops back to zero with each new list request.
                    tv_PayMoney.setText("￥:0元");
                    // The list asked for replaces the one shown, so nothing in it is chosen yet.
                    selectedPosition = -1;
                }
                break;
            case 1://充值商品信息，跳转

                // Repeats the pay button's check before reading the chosen goods from myList.
                if (myList.size() > 0 && selectedPosition != -1) {
                    RechargeMenuHuaFeiGoods tempGoods = myList.get(selectedPosition);
                    params.put("goodsname", tempGoods.telservicecategoodsName);
                    params.put("goodsnorm", tempGoods.telservicecategoodsNorms);
                    params.put("ordergoodsPrice", tempGoods.telservicecategoodsPrice);
                    params.put("ordergoodsUt", tempGoods.telservicecategoodsUt);
                    params.put("telservicecategoodsId", tempGoods.telservicecategoodsId);
                    params.put("uid", "" + mUserInfo.id);
                    params.put("schoolId", "" + schoolId);
                    //手机号码
                    params.put("telservicetelnumber", "" + et_Phone.getText().toString());
                    // Category id "4" posts to addtelorder and any other id to addfloworder; both
                    // replies return under the same request id.
                    if (cateId.equals("4")) {//话费
                        post(REQUEST_ID_RECHARGE_ORDERID, "http://api.example/index.php/Api/Ordertest/addtelorder", params);
                    } else {//流量
                        post(REQUEST_ID_RECHARGE_ORDERID, "http://api.example/index.php/Api/Ordertest/addfloworder", params);
                    }
                }
                break;
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode,
                             String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // The two request ids are checked on their own; a failed reply of either kind shows the
        // returned string as a toast.
        if (requestId == REQUEST_ID_RECHARGE_GOODS_TYPE) {
            if (responseCode == HttpManager.SUCCESS) {
                parseData(returnStr);
            } else {
                showToast(returnStr);
            }
        }
        if (requestId == REQUEST_ID_RECHARGE_ORDERID) {
            if (responseCode == HttpManager.SUCCESS) {
                // A reply without an "orderid" key makes getString throw; the exception is only
                // printed, so no screen opens.
                try {
                    openPayment(returnStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(returnStr);
            }
        }
    }

    /**
     * If the reply lacks the goods key, array stays the empty one created here, so the list is
     * cleared and the grid shows no goods.
     */
    private void parseData(String json) {
        JSONObject object = JSONTools.parseJSON(json);
        JSONArray array = new JSONArray();
        try {
            array = JSONTools.parseArray(object.getString("telephone_servicecate_goodsInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myList.clear();
        for (int i = 0; i < array.length(); i++) {
            myList.add(new RechargeMenuHuaFeiGoods(JSONTools.getJSONObject(array, i)));
        }
        myadapter.notifyDataSetChanged();
    }

    /**
     * Needs selectedPosition to still point at the goods that were ordered, since the extras are
     * read from myList again; every extra is sent as a string.
     */
    private void openPayment(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        orderId = object.getString("orderid");
        // An empty order id leaves the user on this screen with no message.
        if (orderId != null && orderId.length() > 0) {
            showToast("下单成功，正在跳转。。。");
            Intent intent = new Intent();
            intent.setClass(myContext, RechargeHLAcitvity.class);
            intent.putExtra("goodsType", "" + cateId);
            intent.putExtra("goodsID", "" + myList.get(selectedPosition).telservicecategoodsId);
            intent.putExtra("orderID", "" + orderId);
            intent.putExtra("goodsPrice", "" + myList.get(selectedPosition).telservicecategoodsPrice);
            intent.putExtra("goodsPriceName", "" + myList.get(selectedPosition).telservicecategoodsName);
            intent.putExtra("goodsNorms", "" + myList.get(selectedPosition).telservicecategoodsNorms);
            intent.putExtra("phoneStr", "" + et_Phone.getText().toString());
            startActivity(intent);
        }

    }

    class Myadaptere extends BaseAdapter {

        @Override
        public int getCount() {
            return myList == null ? 0 : myList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused through the ViewHolder tag; each bind sets the name, the price text
         * and a new click listener for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(myContext, R.layout.item_recharge_goodslist_layout, null);
                vh.goodsNametv = (TextView) convertView.findViewById(R.id.item_recharge_goods_tv1);
                vh.goodsdistv = (TextView) convertView.findViewById(R.id.item_recharge_goods_tv2);
                vh.layout = (RelativeLayout) convertView.findViewById(R.id.item_recharge_huafei_rl);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.goodsNametv.setText("" + myList.get(position).telservicecategoodsName);
            vh.goodsdistv.setText("售价" + myList.get(position).telservicecategoodsPrice + "元");

            final ViewHolder finalVh = vh;
            vh.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores price and position, asks the handler to update the amount label, then
                    // recolors the rows.
                    selectedPrice = myList.get(position).telservicecategoodsPrice;
                    handler.sendEmptyMessage(1);
                    selectedPosition = position;
                    highlightSelected(finalVh, position);
                }
            });
            // Adds an entry only for a position not yet recorded: the loop breaks on a match and
            // appends only on reaching the last entry without one. With entries for 0 and 1,
            // getView(2) finds no match at i=0 or i=1, appends an entry for 2, then meets it at
            // i=2 and breaks.
            if (rowHolders.size() == 0) {
                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put("VH", vh);
                map.put("position", position);
                rowHolders.add(map);
            } else {
                for (int i = 0; i < rowHolders.size(); i++) {
                    if ((int) rowHolders.get(i).get("position") == position) {
                        break;
                    }
                    if (i == rowHolders.size() - 1) {
                        Map<Object, Object> map = new HashMap<Object, Object>();
                        map.put("VH", vh);
                        map.put("position", position);
                        rowHolders.add(map);
                    }
                }
            }
            return convertView;
        }

        /**
         * Every recorded row at another position gets a white background with tinted text, then
         * the tapped row gets the tinted background with white text.
         */
        private void highlightSelected(ViewHolder vh, int position) {
            for (int i = 0; i < rowHolders.size(); i++) {
                if ((int) rowHolders.get(i).get("position") != position) {
                    ViewHolder other = (ViewHolder) rowHolders.get(i).get("VH");
                    other.layout.setBackgroundColor(Color.rgb(255, 255, 255));
                    other.goodsNametv.setTextColor(Color.rgb(0x7b, 0x68, 0xee));
                    other.goodsdistv.setTextColor(Color.rgb(0x7b, 0x68, 0xee));
                }
            }
            vh.layout.setBackgroundColor(Color.rgb(0x7b, 0x68, 0xee));
            vh.goodsNametv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            vh.goodsdistv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
        }

        /**
         * Cached views of one grid cell, stored as the cell view's tag.
         */
        class ViewHolder {
            private TextView goodsNametv, goodsdistv;
            private RelativeLayout layout;
        }
    }
}
