/*
 * Shows one text line per item, taken from each element's name field. The wildcard type lets a
 * list of any ItemObj subclass be passed without copying it.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ItemObj;

import java.util.List;

/**
 * 只显示名称的文字列表
 */
public class ItemTextAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<? extends ItemObj> mList;

    public ItemTextAdapter(Context context, List<? extends ItemObj> list) {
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

    /**
     * The row position doubles as the id, so ids change whenever items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when one is given, so only the text is set again; the layout must
        // contain tv_text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_text_view, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(mList.get(position).name);
        return convertView;
    }
}
