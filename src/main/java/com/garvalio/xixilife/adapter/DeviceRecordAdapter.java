/*
 * Shows device usage records in a ListView. Each row keeps a ViewHolder as its view tag, so
 * recycled rows skip findViewById, and update turns the record's time into a readable date.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.DeviceRecord;

import java.util.List;

/**
 * 设备使用记录：设备名称、类型、使用时间
 */
public class DeviceRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<DeviceRecord> mList;

    public DeviceRecordAdapter(Context context, List<DeviceRecord> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView always carries the holder that was set when it was inflated
        // below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_device_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.update(mList.get(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_type;
        private TextView tv_time;

        ViewHolder(View itemView) {
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        /**
         * Fills the three texts from one record. Multiplying by 1000L makes the product a long, so
         * large second counts do not wrap the way an int product would: 90 seconds becomes 90000
         * ms.
         */
        void update(DeviceRecord item) {
            tv_name.setText(item.name);
            tv_type.setText(item.type);
            // 服务器时间单位为秒
            tv_time.setText(TimeUtil.format(item.time * 1000L, "yyyy-MM-dd HH:mm"));
        }
    }
}
