/*
 * Shows a list of CouponBean entries in a RecyclerView, with an extra tips row at the top when the
 * list type is 111. getItemCount, getItemViewType and onBindViewHolder all check that type, and
 * the bind step subtracts one from the adapter position to reach the data index, so the three must
 * stay in step. ItemHolder sets its colors and background once, from the list type, when it is
 * created. Its update method then fills the text from one coupon and reports taps through the
 * shared mListener with the data index, not the adapter position.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Kept by reference from the constructor and read on each bind. Its index is the adapter
     * position, minus one when the tips row is present.
     */
    private List<CouponBean> mList;

    /**
     * These two values only need to differ from each other, since onCreateViewHolder switches on
     * them.
     */
    private final int VIEW_TYPE_TIPS = 9;
    private final int VIEW_TYPE_ITEM = 8;

    /**
     * Set only in the constructor. The value 111 adds the tips row and 101, 102 and 103 choose
     * item styling; any other value gets neither.
     */
    private int mListType;

    private OnViewClickListener mListener;
    public CouponAdapter(Context context, List<CouponBean> data, int type)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
        mListType = type;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        // Example: type 111 with 3 coupons gives 4 rows, and a null list still gives 1 row holding
        // only the tips.
        if (mListType == 111)
        {
            return mList != null ? mList.size() + 1 : 1;
        }
        else
        {
            return mList != null ? mList.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        int viewType = VIEW_TYPE_ITEM;
        // Only position 0 of a type-111 list is the tips row; every other position is a coupon.
        if (mListType == 111 && position == 0)
        {
            viewType = VIEW_TYPE_TIPS;
        }
        else
        {
            viewType = VIEW_TYPE_ITEM;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // getItemViewType only returns the two values below, so the switch always assigns a
        // holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType)
        {
            case VIEW_TYPE_ITEM:
                holder = new ItemHolder(mInflater.inflate(R.layout.item_coupon, parent, false));
                break;

            case VIEW_TYPE_TIPS:
                holder = new TipsHolder(mInflater.inflate(R.layout.item_coupon_tips, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The tips holder has nothing to bind. For type 111, adapter position 1 maps to mList
        // index 0.
        if (holder instanceof ItemHolder)
        {
            ((ItemHolder) holder).update(mListType == 111 ? position - 1 : position);
        }
    }

    //顶部提示项
    private class TipsHolder extends RecyclerView.ViewHolder
    {
        public TipsHolder(View itemView)
        {
            super(itemView);
        }
    }

    //列表项
    private class ItemHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_range;
        private TextView tv_school;
        private TextView tv_number;
        private TextView tv_type;

        ItemHolder(View view)
        {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_range = (TextView) view.findViewById(R.id.tv_range);
            tv_school = (TextView) view.findViewById(R.id.tv_school);
            tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            // The styling runs once per holder rather than on every bind, which holds because
            // mListType never changes after construction. Types other than 101 to 103 keep the
            // layout's own colors and background.
            switch (mListType)
            {
                case 101:
                    tv_name.setTextColor(ResUtil.getColor(mContext, R.color.black_normal));
                    tv_range.setTextColor(ResUtil.getColor(mContext, R.color.colorPrimary));
                    tv_time.setTextColor(ResUtil.getColor(mContext, R.color.gray_dark));
                    itemView.setBackgroundResource(R.mipmap.quan1);
                    break;

                case 102:
                    tv_name.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    tv_range.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    tv_time.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    itemView.setBackgroundResource(R.mipmap.quan2);
                    break;

                case 103:
                    tv_range.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    tv_name.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    tv_time.setTextColor(ResUtil.getColor(mContext, R.color.gray_normal));
                    itemView.setBackgroundResource(R.mipmap.quan2);
                    break;
            }
        }

        void update(final int position)
        {
            final CouponBean item = mList.get(position);
            // With a device name the row reads deviceName·name; otherwise it shows just name.
            if (StringUtil.notEmpty(item.deviceName))
            {
                tv_name.setText(item.deviceName + "·" + item.name);
            }
            else
            {
                tv_name.setText(item.name);
            }
            if (StringUtil.notEmpty(item.serviceName))
            {
                tv_range.setText("(" + item.serviceName + "可用)");
            }
            else
            {
                tv_range.setText("(所有设备可用)");
            }
            // The 1000L literal makes the product long, so a seconds value near the int limit does
            // not overflow when it becomes milliseconds.
            tv_time.setText("有效期至：" + TimeUtil.format(item.endTime * 1000L, "yyyy.MM.dd"));
            if (StringUtil.notEmpty(item.schoolName))
            {
                tv_school.setText("*" + item.schoolName + "可用");
                tv_school.setVisibility(View.VISIBLE);
            }
            else
            {
                // The view is hidden rather than cleared, so a recycled row never shows another
                // coupon's school.
                tv_school.setVisibility(View.GONE);
            }
            // Type 1 always shows 1, type 2 shows count, type 3 shows rebate times ten, and type 4
            // shows money. Example: a rebate of 0.8 is passed to format0 as 8.0.
            switch (item.type)
            {
                case 1:
                    tv_number.setText("1");
                    tv_type.setText("次");
                    break;

                case 2:
                    tv_number.setText("" + item.count);
                    tv_type.setText("次");
                    break;

                case 3:
                    tv_number.setText(NumberUtil.format0(item.rebate * 10.0f));
                    tv_type.setText("折");
                    break;

                case 4:
                    tv_number.setText(NumberUtil.format0(item.money));
                    tv_type.setText("元");
                    break;
            }
            // The listener captures the data index at bind time, so for type 111 it is one less
            // than the adapter position. Each bind sets a new listener, replacing the one the
            // recycled view had.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // mListener is read when the tap happens, so a listener set after binding
                    // still receives clicks.
                    if (mListener != null)
                    {
                        mListener.onViewClick("item", position);
                    }
                }
            });
        }
    }

    /**
     * Passing null turns click reporting off.
     */
    public void setOnViewClickListener(OnViewClickListener listener)
    {
        mListener = listener;
    }

    public interface OnViewClickListener
    {
        void onViewClick(String tag, int position);
    }
}
