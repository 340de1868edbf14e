/*
 * Plain settings for one swipe menu button. SwipeMenuListView reads them once, when it builds the
 * row's TextView, so changes made after the row exists are not shown.
 */
package com.garvalio.baseframe.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：标题、图标、背景和宽度
 */
public class SwipeMenuItem {
    private Context mContext;
    private String title;
    /**
     * Passed straight to setTextColor, so leaving it at 0 gives fully transparent text.
     */
    private int titleColor;
    /**
     * In sp; a value of 0 or less keeps the TextView's default size.
     */
    private int titleSize;
    private Drawable icon;
    private Drawable background;
    /**
     * Used as the button's layout width in pixels, so left at 0 the button takes no space.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int sp) {
        this.titleSize = sp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIcon(int resId) {
        // The drawable is looked up through mContext, so the item must have been built with a
        // non-null Context.
        this.icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
