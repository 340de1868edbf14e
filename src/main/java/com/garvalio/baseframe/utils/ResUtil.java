/*
 * Thin wrappers over Context and ContextCompat for reading colors, drawables and strings by
 * resource id.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 资源工具类
 */
public class ResUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 返回已设置边界的 Drawable，可直接用于 setCompoundDrawables
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // intrinsic size here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
