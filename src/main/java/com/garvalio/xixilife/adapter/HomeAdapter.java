/*
 * Shows a home grid in a staggered RecyclerView: a full-width banner row at position 0, then one
 * row per DeviceType. Banner data arrives separately through updateBanner, which copies it into
 * mBannerList and rebinds all rows. BannerHolder feeds the image URLs into a looping pager whose
 * adapter it stores in the outer mPagerAdapter field. Item rows bind mList at the position minus
 * one; ids -1 and -100 use local images, and rows with id -1 are not clickable. A banner tap
 * reports to mListener and also opens WebTextActivity with that banner's title, content and url.
 */
package com.garvalio.xixilife.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.adapter.LoopPageChangeListener;
import com.garvalio.baseframe.adapter.LoopViewPagerAdapter;
import com.garvalio.baseframe.adapter.ViewPagerTool;
import com.garvalio.baseframe.picasso.ImageUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.WebTextActivity;
import com.garvalio.xixilife.bean.Banner;
import com.garvalio.xixilife.bean.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DeviceType> mList;
    /**
     * Filled only through updateBanner, which copies the callers' elements into this list instead
     * of keeping their list.
     */
    private List<Banner> mBannerList;

    private final int ITEM_TYPE_BANNER = 9;
    private final int ITEM_TYPE_ITEM = 8;

    public HomeAdapter(Context context, List<DeviceType> data)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
        mBannerList = new ArrayList<>();
    }

    /**
     * The BannerHolder constructor sets this and its update method uses it, so a banner holder
     * must exist before any banner bind. A second BannerHolder would replace it.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    public void updateBanner(List<Banner> data)
    {
        // A null argument empties the banner. notifyDataSetChanged rebinds every row, including
        // the banner, which rebuilds its image list.
        mBannerList.clear();
        if (data != null)
        {
            mBannerList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 is always the banner, even when mBannerList is empty.
        return position == 0 ? ITEM_TYPE_BANNER : ITEM_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType)
        {
            case ITEM_TYPE_BANNER:
                viewHolder = new BannerHolder(mInflater.inflate(R.layout.item_home_banner, parent, false));
                break;

            case ITEM_TYPE_ITEM:
                viewHolder = new ItemHolder(mInflater.inflate(R.layout.item_home, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof BannerHolder)
        {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            ((BannerHolder) holder).update(position);
        }
        else if (holder instanceof ItemHolder)
        {
            ((ItemHolder) holder).update(position - 1);
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra row holds the banner, so a null list still shows the banner alone.
        return mList != null ? mList.size() + 1 : 1;
    }

    private class BannerHolder extends RecyclerView.ViewHolder
    {
        private ViewPager vp_banner;

        private LinearLayout ll_dots;
        /**
         * The pager adapter is built with this list, and update refills the same list in place
         * instead of replacing it.
         */
        private List<String> mImageList;

        public BannerHolder(View itemView)
        {
            super(itemView);
            vp_banner = (ViewPager) itemView.findViewById(R.id.vp_banner);
            ll_dots = (LinearLayout) itemView.findViewById(R.id.ll_dots);
            mImageList = new ArrayList<>();
            mPagerAdapter = new LoopViewPagerAdapter(mContext, mImageList);
            vp_banner.setAdapter(mPagerAdapter);
            // The loop starts once per holder, at a 5000 ms interval, and not on each bind.
            new ViewPagerTool().startLoop(vp_banner, 5000);
        }

        public void update(final int position)
        {
            mImageList.clear();
            for (int i = 0; i < mBannerList.size(); i++)
            {
                mImageList.add(mBannerList.get(i).image);
            }
            mPagerAdapter.notifyDataSetChanged();
            // Clearing first means repeated binds leave one page listener, built for the current
            // banner count.
            vp_banner.clearOnPageChangeListeners();
            vp_banner.addOnPageChangeListener(new LoopPageChangeListener(mContext, ll_dots, mBannerList.size(), R.mipmap.dian2, R.mipmap.dian1));
            mPagerAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        // The pager page number is taken modulo the banner count to get the banner
                        // index. Example: page 7 with 3 banners gives banner 1.
                        mListener.onViewClick("banner", vp_banner.getCurrentItem() % mBannerList.size());
                    }
                    // The activity opens whether or not a listener is set.
                    Banner item = mBannerList.get(vp_banner.getCurrentItem() % mBannerList.size());
                    Intent mIntent = new Intent(mContext, WebTextActivity.class);
                    mIntent.putExtra("base_title", item.title);
                    mIntent.putExtra("Web_html", item.content);
                    mIntent.putExtra("Web_url", item.url);
                    mContext.startActivity(mIntent);
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder
    {
        ImageView iv_image;

        TextView tv_text;

        public ItemHolder(View itemView)
        {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }

        public void update(final int position)
        {
            final DeviceType item = mList.get(position);
            // Id -1 shows the fanhui resource and id -100 the chongzhimain drawable; any other id
            // loads item.image from its URL.
            if (item.id != -1)
            {
                if (item.id != -100)
                {
                    ImageUtil.loadUrl(mContext, item.image, iv_image);
                }
                else
                {
                    ImageUtil.loadRes(mContext, R.drawable.chongzhimain, iv_image);
                }
            }
            else
            {
                ImageUtil.loadRes(mContext, R.mipmap.fanhui, iv_image);
            }
            tv_text.setText(item.name);
            // Rows with id -1 get no click listener, and the inner check repeats that test when
            // the tap happens.
            if (item.id != -1)
            {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            if (item.id != -1)
                            {
                                mListener.onViewClick("item", position);
                            }
                        }
                    }
                });
            }
            else
            {
                // A recycled view drops the listener of the type it showed before.
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Shared by the banner and item holders, and read when the tap happens.
     */
    private OnViewClickListener mListener;
    public void setOnViewClickListener(OnViewClickListener listener)
    {
        mListener = listener;
    }

    public interface OnViewClickListener
    {
        void onViewClick(String tag, int position);
    }
}
