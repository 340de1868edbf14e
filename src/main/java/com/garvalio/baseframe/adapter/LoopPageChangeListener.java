/*
 * Draws one indicator dot per page inside a LinearLayout and moves the selected drawable to the
 * dot for the current page as the ViewPager changes page. The constructors build the dots once.
 * After that, onPageSelected maps any page position onto a dot by taking it modulo the dot count,
 * so it can follow a looping adapter whose positions run far past the number of images. With fewer
 * than two pages no dots are built, so getCount reports 0 and page selection does nothing.
 */
package com.garvalio.baseframe.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalio.baseframe.R;

public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView[] dots;
    private int normalId;
    private int selectedId;
    private Context context;
    private LinearLayout ll_dots;

    /**
     * Uses the library's default circle drawables; dots are built only when there are at least two
     * pages.
     */
    public LoopPageChangeListener(Context context, LinearLayout ll_dots, int count) {
        this.context = context;
        this.ll_dots = ll_dots;
        this.normalId = R.drawable.circle_normal;
        this.selectedId = R.drawable.circle_selected;
        if (count > 1) {
            initDots(count);
        }
    }

    public LoopPageChangeListener(Context context, LinearLayout ll_dots, int count, int normalId, int selectedId) {
        this.context = context;
        this.ll_dots = ll_dots;
        if (count > 1) {
            // A resource id of 0 falls back to the default drawable.
            this.normalId = normalId == 0 ? R.drawable.circle_normal : normalId;
            this.selectedId = selectedId == 0 ? R.drawable.circle_selected : selectedId;
            initDots(count);
        }
    }

    /**
     * Returns the number of dot slots, or 0 when no dots were built.
     */
    public int getCount() {
        return dots != null ? dots.length : 0;
    }

    private void initDots(int count) {
        // Existing children of the layout are removed first, so building again does not add a
        // second row of dots. The first dot starts selected, to match page 0.
        dots = new ImageView[count];
        ll_dots.removeAllViews();
        for (int i = 0; i < count; i++) {
            // With a null context the array keeps null slots and no views are added to the layout.
            if (this.context != null) {
                ImageView imageView = new ImageView(this.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(params);
                dots[i] = imageView;
                ll_dots.addView(imageView);

                if (i == 0) {
                    dots[i].setBackgroundResource(selectedId);
                } else {
                    dots[i].setBackgroundResource(normalId);
                }
            }
        }
        if (dots.length == 1) {
            dots[0].setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 3 dots, position 7 selects dot 7 % 3 = 1.
        if (dots != null) {
            if (dots.length > 1)
                setImageBackground(position % dots.length, dots);
            else if (dots.length == 1)
                dots[0].setVisibility(View.GONE);
        }
    }

    private void setImageBackground(int selectedIndex, ImageView[] dots) {
        // Every dot is reset on each call, so only the dot at selectedIndex shows the selected
        // drawable.
        for (int i = 0; i < dots.length; i++) {
            if (i == selectedIndex) {
                dots[i].setBackgroundResource(selectedId);
            } else {
                dots[i].setBackgroundResource(normalId);
            }
        }
    }
}
