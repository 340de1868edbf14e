/*
 * Lists records in a RecyclerView, each with a face value, phone number, add time and serial
 * number, reusing the order list's row layout and view ids. Each bind reads the bean at that
 * position and fills the text fields. It then picks a status label and buttons from the string
 * telfareoIsPay. Button clicks go to one optional listener with an action string and the position
 * captured at bind.
 */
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

public class RechargeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as given, not copied.
     */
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
        // Ids equal positions, so an id names a slot, not a record.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The order list layout is reused here. ll_btn is never changed in this adapter, so it
        // keeps whatever visibility the layout gives it.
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
        private TextView tv_name, tv_state, tv_device, tv_text, tv_content;
        private Button btn_cancel, btn_confirm;
        private LinearLayout ll_btn;

        public ItemHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_device = (TextView) itemView.findViewById(R.id.tv_device);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
            btn_confirm = (Button) itemView.findViewById(R.id.btn_confirm);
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
            tv_name.setText("面值：" + bean.goodsname);
            tv_device.setText("手机号：" + bean.telfareotelnumber);
            // formatTimestamp already returns a String; adding "" only turns a null result into
            // the text "null".
            tv_text.setText(StringUtil.formatTimestamp(bean.telfareoAddTime) + "");
            tv_content.setText("订单编号：" + bean.telfareoSn);

            // Switching on a String throws NullPointerException when telfareoIsPay is null. "0"
            // (unpaid) gives cancel and pay, "1" (paid) and "3" (refunded) give delete, and "2"
            // (timed out) gives cancel only. Any other value sets neither the label nor the
            // buttons, so the row keeps what the holder showed at its last bind.
            switch (bean.telfareoIsPay) {
                case "0":

                    tv_state.setText("未支付");
                    btn_cancel.setText("取消订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setText("立即支付");
                    btn_confirm.setVisibility(View.VISIBLE);
                    break;
                case "1":

                    tv_state.setText("已支付");
                    btn_cancel.setText("删除订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    break;
                case "2":

                    tv_state.setText("超时未支付");
                    btn_cancel.setText("取消订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    break;
                case "3":

                    tv_state.setText("已退款");
                    btn_cancel.setText("删除订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    break;

            }


            // btn_cancel reports "cancel" whether it reads cancel or delete. Only the two buttons
            // report clicks; the row itself has no listener.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onViewClick(v, "cancel", position);
                }
            });
            // btn_confirm is made visible only by the "0" case, which pairs it with the pay label.
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so setting it after binding still takes
                    // effect.
                    if (mListener != null)
                        mListener.onViewClick(v, "confirm", position);
                }
            });
        }
    }


    /**
     * Null is allowed and silences both buttons.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    /**
     * action is "cancel" or "confirm"; position is the one captured at the last bind.
     */
    public interface OnViewClickListener {
        void onViewClick(View v, String action, int position);
    }


}
