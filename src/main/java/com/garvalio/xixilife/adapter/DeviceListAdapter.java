/*
 * Shows two device lists in one RecyclerView: the common list first, then the full list. Each row
 * is a device with its state, name, distance and a horizontal strip of goods. onBindViewHolder
 * splits adapter positions at getCommonCount, so the full list's index is the position minus that
 * count. The first row of each section shows a section title only when the other list is non-null.
 * Row taps and goods taps both go to the shared mListener, with a tag naming the section and which
 * of the two was tapped.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.Device;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Either list may be null; the count methods treat null as empty.
     */
    private List<Device> mCommonList;
    private List<Device> mAllList;
    /**
     * Used as the header text of the full section, and compared with one fixed title to decide
     * whether the tips line shows.
     */
    private String allListTitle;

    public DeviceListAdapter(Context context, List<Device> common, List<Device> data, String allListTitle)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCommonList = common;
        mAllList = data;
        this.allListTitle=allListTitle;
    }

    @Override
    public int getItemCount()
    {
        // Example: 2 common devices and 5 devices give 7 rows; positions 0 and 1 bind the common
        // list, and positions 2 to 6 bind devices 0 to 4.
        return getCommonCount() + getDeviceCount();
    }

    public int getCommonCount()
    {
        return mCommonList != null ? mCommonList.size() : 0;
    }

    public int getDeviceCount()
    {
        return mAllList != null ? mAllList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // There is only one row layout, so viewType is ignored.
        return new ItemHolder(mInflater.inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ItemHolder)
        {
            if (position < getCommonCount())
            {
                ((ItemHolder) holder).updateCommon(position);
            }
            else
            {
                ((ItemHolder) holder).updateAllDevice(position - getCommonCount());
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_title;
        private TextView tv_tips;
        private TextView tv_name;
        private TextView tv_state;
        private TextView tv_distance;
        private RecyclerView rv_goods;

        /**
         * updateData replaces this on every bind, so both bind methods must call updateData before
         * setting its listener.
         */
        private DeviceListGoodAdapter mGoodAdapter;

        ItemHolder(View itemView)
        {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            rv_goods = (RecyclerView) itemView.findViewById(R.id.rv_goods);
            // Each row gets its own horizontal layout manager, because one LayoutManager cannot be
            // attached to two RecyclerViews.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_goods.setLayoutManager(linearLayoutManager);
            tv_title.setOnClickListener(null);
        }

        void updateCommon(final int position)
        {
            final Device item = mCommonList.get(position);
            // The title shows only on the first common row, and only when the full list is
            // non-null; the tips line never shows in this section.
            tv_title.setText("常用设备");
            tv_tips.setVisibility(View.GONE);
            tv_title.setVisibility(position == 0 && mAllList != null ? View.VISIBLE : View.GONE);
            updateData(item);
            mGoodAdapter.setOnViewClickListener(new DeviceListGoodAdapter.OnViewClickListener()
            {
                @Override
                public void onViewClick(String tag, int childPos)
                {
                    if (mListener != null)
                    {
                        mListener.onViewClick("common_item", position, childPos);
                    }
                }
            });
            // A row tap passes childPosition 0. The tag, not that value, separates a row tap from
            // a tap on a goods item.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onViewClick("common", position, 0);
                    }
                }
            });
        }

        void updateAllDevice(final int position)
        {
            final Device item = mAllList.get(position);
            tv_title.setText(allListTitle);
            //自助洗衣设备的第一项显示提示
            if(allListTitle.equals("自助洗衣设备") && position==0)
            {
                tv_tips.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_tips.setVisibility(View.GONE);
            }
            // This mirrors updateCommon: the title shows only when the other list is non-null.
            tv_title.setVisibility(position == 0 && mCommonList != null ? View.VISIBLE : View.GONE);
            updateData(item);
            mGoodAdapter.setOnViewClickListener(new DeviceListGoodAdapter.OnViewClickListener()
            {
                @Override
                public void onViewClick(String tag, int childPos)
                {
                    if (mListener != null)
                    {
                        // The position here is the index in mAllList, not the adapter position.
                        mListener.onViewClick("all_item", position, childPos);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onViewClick("all", position, 0);
                    }
                }
            });
        }

        private void updateData(Device item)
        {
            // Each state from 1 to 5 gets its own label and color: green for 1, red for 3 and 4,
            // and gray for 2 and 5.
            switch (item.state)
            {
                case 1:
                    tv_state.setText("（空闲）");
                    tv_state.setTextColor(ResUtil.getColor(mContext, R.color.colorGreen));
                    break;

                case 2:
                    tv_state.setText("（离线）");
                    tv_state.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    break;

                case 3:
                    tv_state.setText("（锁定）");
                    tv_state.setTextColor(ResUtil.getColor(mContext, R.color.colorRed));
                    break;

                case 4:
                    tv_state.setText("（运行中）");
                    tv_state.setTextColor(ResUtil.getColor(mContext, R.color.colorRed));
                    break;

                case 5:
                    tv_state.setText("（故障）");
                    tv_state.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    break;
            }
            tv_name.setText(item.address + "/" + item.name);
            tv_distance.setText(item.distance);
            // A new goods adapter is built on every bind, so goods from a recycled row never carry
            // over. The strip is hidden when the device has no goods.
            mGoodAdapter = new DeviceListGoodAdapter(mContext, item.getGoodList());
            rv_goods.setAdapter(mGoodAdapter);
            rv_goods.setVisibility(mGoodAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shared by every row and read when the tap happens.
     */
    private OnViewClickListener mListener;
    public void setOnViewClickListener(OnViewClickListener listener)
    {
        mListener = listener;
    }

    public interface OnViewClickListener
    {
        void onViewClick(String tag, int position, int childPosition);
    }
}
