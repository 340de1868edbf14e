package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.RechargeRecordBean;
import com.garvalio.xixilife.util.StringUtil;

import java.util.List;

/**
 * Reuses the order-list row layout. tv_device shows the phone number, tv_text the add time and
 * tv_content the order number.
 */
public class RechargeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RechargeRecordBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    private OnViewClickListener mListener;

    public RechargeRecordAdapter(Context context, List<RechargeRecordBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only one view type, so every row uses this layout.
        RecyclerView.ViewHolder holder = new ItemHolder(mInflater.inflate(R.layout.item_order_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).update(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView gnametv, gstatetv, gphonetv, gaddtimetv, gnum;
        private Button disbt, delbt;
        private LinearLayout ll_btn;

        public ItemHolder(View itemView) {
            super(itemView);

            gnametv = (TextView) itemView.findViewById(R.id.tv_name);
            gstatetv = (TextView) itemView.findViewById(R.id.tv_state);
            gphonetv = (TextView) itemView.findViewById(R.id.tv_device);
            gaddtimetv = (TextView) itemView.findViewById(R.id.tv_text);
            gnum = (TextView) itemView.findViewById(R.id.tv_content);
            disbt = (Button) itemView.findViewById(R.id.btn_cancel);
            delbt = (Button) itemView.findViewById(R.id.btn_confirm);
            ll_btn = (LinearLayout) itemView.findViewById(R.id.ll_btn);


        }


        void update(final int position) {
            // Adds a 15 px top gap above the first row only; a recycled row loses it.
            if (position == 0)
                itemView.setPadding(0, 15, 0, 0);
            else
                itemView.setPadding(0, 0, 0, 0);
            RechargeRecordBean bean = mList.get(position);

            System.out.println("时间这里：：："+bean.telfareoAddTime);
            gnametv.setText("面值：" + bean.goodsname);
            gphonetv.setText("手机号：" + bean.telfareotelnumber);
            // Adding "" turns the result into a String for setText. A null result shows as the
            // text "null".
            gaddtimetv.setText(StringUtil.StrTurnDate(bean.telfareoAddTime) + "");
            gnum.setText("订单编号：" + bean.telfareoSn);

            // A switch on a String throws NullPointerException when telfareoIsPay is null. Values
            // other than "0"–"3" leave the state text and buttons as they were last bound.
            switch (bean.telfareoIsPay) {
                case "0":

                    gstatetv.setText("未支付");
                    disbt.setText("取消订单");
                    disbt.setVisibility(View.VISIBLE);
                    delbt.setText("立即支付");
                    delbt.setVisibility(View.VISIBLE);
                    break;
                case "1":

                    gstatetv.setText("已支付");
                    disbt.setText("删除订单");
                    disbt.setVisibility(View.VISIBLE);
                    delbt.setVisibility(View.GONE);
                    break;
                // Timed out without payment: only cancel is offered.
                case "2":

                    gstatetv.setText("超时未支付");
                    disbt.setText("取消订单");
                    disbt.setVisibility(View.VISIBLE);
                    delbt.setVisibility(View.GONE);
                    break;
                case "3":

                    gstatetv.setText("已退款");
                    disbt.setText("删除订单");
                    disbt.setVisibility(View.VISIBLE);
                    delbt.setVisibility(View.GONE);
                    break;

            }


            // disbt reports "cancel" whether it reads cancel or delete. Only the two buttons
            // report clicks; the row itself has no listener.
            disbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onViewClick(v, "cancel", position);
                }
            });
            delbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onViewClick(v, "confirm", position);
                }
            });
        }
    }


    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    /**
     * action is "cancel" or "confirm". position is the one captured at bind time.
     */
    public interface OnViewClickListener {
        void onViewClick(View v, String action, int position);
    }


}
