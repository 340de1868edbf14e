/*
 * Binds a list of goods into a RecyclerView, with each cell showing a name and a price. A tap on a
 * cell reports the tag "item" and the cell's position to the OnViewClickListener, if one is set.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.DeviceGood;

import java.util.List;

/**
 * 设备列表一行里横排的商品，点击报告商品序号
 */
public class DeviceListGoodAdapter extends RecyclerView.Adapter<DeviceListGoodAdapter.GoodHolder> {
    private LayoutInflater mInflater;
    private List<DeviceGood> mList;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnViewClickListener mListener;

    public DeviceListGoodAdapter(Context context, List<DeviceGood> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no cells.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public GoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodHolder(mInflater.inflate(R.layout.item_device_list_good, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodHolder holder, final int position) {
        DeviceGood item = mList.get(position);
        holder.tv_name.setText(item.name);
        holder.tv_price.setText(item.price + "元");
        // A new listener is attached on each bind, so a recycled cell reports the position it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // "item" is the only tag sent from here, and childPos is the good's index in
                    // mList.
                    mListener.onViewClick("item", position);
                }
            }
        });
    }

    /**
     * Looks up the two TextViews once per inflated cell, so binding does not search the view tree
     * again.
     */
    class GoodHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_price;

        GoodHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * tag says which part was tapped, and childPos says which good.
     */
    public interface OnViewClickListener {
        void onViewClick(String tag, int childPos);
    }
}
