/*
 * Shows a list of messages in a RecyclerView: either all system notices or all order notices,
 * chosen once by the type passed to the constructor. getItemViewType turns that type into one of
 * two view types. onCreateViewHolder then inflates the matching row layout and holder, and
 * onBindViewHolder hands the position to that holder's update, which reads the item straight from
 * the shared list. Row clicks go to one optional listener with a kind tag and the bound position.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.bean.MsgOrder;
import com.garvalio.xixilife.bean.MsgSystem;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both constants are also what callers pass as the constructor type.
     */
    public static final int VIEW_TYPE_SYSTEM = 5, VIEW_TYPE_ORDER = 6;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference as given, never copied. The holders cast its elements, so every element
     * must be MsgSystem unless the type is VIEW_TYPE_ORDER, and then every element must be
     * MsgOrder; otherwise binding throws ClassCastException.
     */
    private List<? extends ItemObj> mList;
    private int mViewType;

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener lis){
        mListener = lis;
    }

    public MessageAdapter(Context context, List<? extends ItemObj> list, int type){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        mViewType = type;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than VIEW_TYPE_ORDER, such as 0 or 5, falls back to VIEW_TYPE_SYSTEM, so
        // the switch in onCreateViewHolder always meets one of its two cases.
        return mViewType == VIEW_TYPE_ORDER ? mViewType : VIEW_TYPE_SYSTEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case VIEW_TYPE_SYSTEM:
                View view = mInflater.inflate(R.layout.item_message_system, parent, false);
                holder = new SystemHolder(view);
                break;
            case VIEW_TYPE_ORDER:
                view = mInflater.inflate(R.layout.item_message_order, parent, false);
                holder = new OrderHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class; both holders read mList at the given position.
        if(holder instanceof SystemHolder)
            ((SystemHolder)holder).update(position);
        else if(holder instanceof OrderHolder)
            ((OrderHolder)holder).update(position);
    }

    private class SystemHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_content;
        private ImageView iv_image;

        SystemHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        void update(final int position){
            // Adds a 20 px top gap above the first row only; a recycled row loses it.
            if(position == 0)
                itemView.setPadding(0, 20, 0, 0);
            else
                itemView.setPadding(0, 0, 0, 0);
            MsgSystem obj = (MsgSystem) mList.get(position);
            tv_title.setText(obj.name);
            tv_content.setText(obj.content);
            // The time is in seconds; times 1000L gives milliseconds in long arithmetic, e.g.
            // 1500000000 becomes 1500000000000, which is then shown as a date only.
            tv_time.setText(TimeUtil.format(obj.time * 1000L, "yyyy.MM.dd"));
            // The marker image shows only for unread messages.
            iv_image.setVisibility(obj.isRead ? View.GONE : View.VISIBLE);
            // A new listener is made on each bind and captures this bind's position, so a click
            // reports the tag "msg_system" with the position from the last bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.onItemClick("msg_system", position);
                }
            });
        }

    }

    private class OrderHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_content;
        private ImageView iv_image;

        OrderHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        void update(final int position){
            // Same 20 px first-row gap as SystemHolder.
            if(position == 0)
                itemView.setPadding(0, 20, 0, 0);
            else
                itemView.setPadding(0, 0, 0, 0);
            MsgOrder obj = (MsgOrder) mList.get(position);
            tv_title.setText(obj.name);
            // Seconds become milliseconds as in SystemHolder, but this row also shows the time of
            // day to the second.
            tv_time.setText(TimeUtil.format(obj.addTime * 1000L, "yyyy.MM.dd HH:mm:ss"));
            iv_image.setVisibility(obj.isRead ? View.GONE : View.VISIBLE);
            StringBuilder content = new StringBuilder();
            // The address and device name are joined with no separator, and the order number
            // follows on a second line.
            content.append("设备名：").append(obj.address).append(obj.deviceName)
                    .append("\n订单号：").append(obj.NO);
            // For checked orders the unread marker is hidden even when isRead is false. A payment
            // line is added only for a positive amount, so with payMoney 0 the text stays two
            // lines.
            if(obj.check){
                iv_image.setVisibility(View.GONE);
                if(obj.payMoney > 0)
                    content.append("\n支付金额：").append(NumberUtil.format2(obj.payMoney));
            }
            tv_content.setText(content.toString());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tag "msg_order" with the position from the last bind.
                    if(mListener != null)
                        mListener.onItemClick("msg_order", position);
                }
            });
        }

    }

    /**
     * The type tells which kind of row was clicked; position is the one captured at bind.
     */
    public interface OnItemClickListener{
        void onItemClick(String type, int position);
    }
}
