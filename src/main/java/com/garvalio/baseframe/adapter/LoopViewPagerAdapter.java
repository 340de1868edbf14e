/*
 * Supplies a ViewPager with one full-size ImageView per page and loads each image URL with Picasso
 * on top of an optional placeholder resource. In loop mode with two or more images it reports
 * Integer.MAX_VALUE pages and maps each position back to an image with position modulo the list
 * size, so the pager can keep moving forward. LoopPageChangeListener uses the same modulo for its
 * dots. Each setter stores its option and calls notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, pages that were already built are rebuilt with the new setting.
 */
package com.garvalio.baseframe.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class LoopViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Looping is on unless a constructor or setLoop turns it off.
     */
    private boolean isLoop = true;
    private List<String> imageList;
    private ImageView.ScaleType scaleType;
    /**
     * A value of 0 means no placeholder is shown.
     */
    private int defaultImg;

    private View.OnClickListener listener;

    public LoopViewPagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.imageList = images;
    }

    public LoopViewPagerAdapter(Context context, List<String> images, boolean isLoop) {
        this.context = context;
        this.imageList = images;
        this.isLoop = isLoop;

    }

    public void setLoop(boolean loop) {
        this.isLoop = loop;
        notifyDataSetChanged();
    }

    public void setDefaultImg(int resId) {
        this.defaultImg = resId;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
        notifyDataSetChanged();
    }

    /**
     * Example: loop on with 4 images gives Integer.MAX_VALUE; loop on with 1 image gives 1, so a
     * single image does not scroll; a null list gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (isLoop) {
            if (imageList != null && imageList.size() > 1) {
                count = Integer.MAX_VALUE;
            } else if (imageList != null) {
                count = imageList.size();
            }
        } else {
            if (imageList != null) {
                count = imageList.size();
            }
        }
        return count;
    }

    // Pages already built are rebuilt on notifyDataSetChanged, so they take the new images and settings.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Called only for positions below getCount, so the list here is non-null and non-empty.
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(scaleType != null ? scaleType : ImageView.ScaleType.CENTER_CROP);
        // Example: with 3 images, position 10 shows image 10 % 3 = 1. The placeholder is set
        // before Picasso starts, so it shows until the download arrives; an empty URL leaves only
        // the placeholder.
        String url = imageList.get(position % imageList.size());
        if (defaultImg != 0) {
            iv.setImageResource(defaultImg);
        }
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(iv);
        }

        if (listener != null) {
            iv.setOnClickListener(listener);
        }
        // The same view is added to the container and returned as the page key, which is what
        // isViewFromObject compares and what destroyItem removes.
        container.addView(iv);

        return iv;
    }
}
