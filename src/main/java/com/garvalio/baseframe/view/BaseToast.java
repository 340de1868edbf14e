/*
 * Thin wrapper that shows short or long toasts from a string or a string resource id.
 */
package com.garvalio.baseframe.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 封装
 */
public class BaseToast {

    private Context mContext;

    public BaseToast(Context context) {
        // Only the application context is kept, so holding this object does not keep an Activity
        // alive.
        mContext = context.getApplicationContext();
    }

    public void showShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
