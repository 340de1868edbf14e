/*
 * Lists a device's goods as name-and-price rows in a ListView, inflating item_device_good and
 * reusing convertView. Items are read directly from the list passed in, so changes to that list
 * show after notifyDataSetChanged.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.DeviceGood;

import java.util.List;

/**
 * 设备详情里的商品列表，行背景随选中状态变化
 */
public class DeviceGoodAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<DeviceGood> mList;

    public DeviceGoodAdapter(Context context, List<DeviceGood> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView still expect a non-null list, which
        // holds because they are only asked for positions below getCount.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_good, parent, false);
        }
        // Views are found again on every bind, and the price is joined with the 元 unit in the
        // field's own string form.
        DeviceGood item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(item.price + "元");
        return convertView;
    }
}
