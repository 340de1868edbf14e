/*
 * Shows orders in a RecyclerView with a single row layout and lets the host act on each order.
 * update picks the time line from the order's type. It then picks which action buttons to show
 * from payState and, for paid orders, from state. Clicks on the two buttons and on the row go to
 * one optional listener with an action string and the position captured at bind.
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

import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.Order;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference as given, so changes the caller makes appear after it calls a notify
     * method.
     */
    private List<Order> mList;

    private OnViewClickListener mListener;

    public OrderListAdapter(Context context, List<Order> list){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot, not a particular order.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder; viewType is ignored.
        RecyclerView.ViewHolder holder = new ItemHolder(mInflater.inflate(R.layout.item_order_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemHolder)
            ((ItemHolder)holder).update(position);
    }

    private class ItemHolder extends RecyclerView.ViewHolder{
        private TextView tv_name, tv_state, tv_device, tv_text, tv_content;
        private Button btn_cancel, btn_confirm;
        private LinearLayout ll_btn;

        ItemHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            tv_device = (TextView) view.findViewById(R.id.tv_device);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
            ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);
        }

        void update(final int position){
            // Adds a 15 px top gap above the first row only; a recycled row loses it.
            if(position == 0)
                itemView.setPadding(0, 15, 0, 0);
            else
                itemView.setPadding(0, 0, 0, 0);
            Order order = mList.get(position);

            tv_name.setText(order.name);
            tv_state.setText(order.msg);
            tv_device.setText(order.deviceName);
            // Builds text such as name "A" with runTime 40 into "A约40分钟".
            tv_text.setText(order.name + "约" + order.runTime + "分钟");

            StringBuilder content = new StringBuilder();
            // Type 4 shows the pay time as start time, type 5 the end time as finish time, and any
            // other type the add time. Each is shown only when the chosen time is positive. Times
            // are in seconds and are scaled to milliseconds.
            switch(order.type){
                case 4:
                    if(order.payTime > 0)
                        content.append("开始时间：").append(TimeUtil.format(order.payTime * 1000L, "yyyy.MM.dd HH:mm"));
                    break;
                case 5:
                    if(order.endTime > 0)
                        content.append("完成时间：").append(TimeUtil.format(order.endTime * 1000L, "yyyy.MM.dd HH:mm"));
                    break;
                default:
                    if(order.addTime > 0)
                        content.append("下单时间：").append(TimeUtil.format(order.addTime * 1000L, "yyyy.MM.dd HH:mm"));
            }

            // Always appended with its leading newline, so when no time line was written, e.g.
            // type 5 with endTime 0, the text begins with an empty line.
            content.append("\n订单编号：" + order.orderNumber);
            tv_content.setText(content.toString());

            // Hidden first because a recycled row keeps the previous order's buttons. payState
            // values outside 0 to 3, and paid orders with a state outside 1 to 3, end with no
            // buttons.
            ll_btn.setVisibility(View.GONE);
            switch (order.payState) {
                // Unpaid: cancel and pay.
                case 0:
                    ll_btn.setVisibility(View.VISIBLE);
                    btn_cancel.setText("取消订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setText("立即支付");
                    btn_confirm.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Paid: state 1 offers cancel and start, state 2 (running) nothing, state 3 delete.
                    switch (order.state){
                        case 1:
                            ll_btn.setVisibility(View.VISIBLE);
                            btn_cancel.setText("取消订单");
                            btn_cancel.setVisibility(View.VISIBLE);
                            btn_confirm.setText("启动设备");
                            btn_confirm.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ll_btn.setVisibility(View.GONE);
                            break;
                        case 3:
                            ll_btn.setVisibility(View.VISIBLE);
                            btn_cancel.setText("删除订单");
                            btn_cancel.setVisibility(View.VISIBLE);
                            btn_confirm.setVisibility(View.GONE);
                            break;
                    }
                    break;
                // payState 2 and 3 both offer delete only.
                case 2:
                case 3:
                    ll_btn.setVisibility(View.VISIBLE);
                    btn_cancel.setText("删除订单");
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    break;
            }

            // The cancel button reports "cancel" whether its label reads cancel or delete, and
            // confirm reports "confirm" for both pay and start. Telling them apart takes the order
            // at that position.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read when the click happens, so a listener set after binding
                    // still gets clicks.
                    if(mListener != null)
                        mListener.onViewClick(v, "cancel", position);
                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.onViewClick(v, "confirm", position);
                }
            });
            // Row taps report "item".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.onViewClick(v, "item", position);
                }
            });
        }
    }

    /**
     * Can be set or replaced at any time; null silences all clicks.
     */
    public void setOnViewClickListener(OnViewClickListener listener){
        mListener = listener;
    }

    public interface OnViewClickListener{
        void onViewClick(View v, String action, int position);
    }
}
