/*
 * Static helpers that hand a URL, file path, asset path or resource id to Picasso for loading into
 * an ImageView. When the source is empty or zero they skip the load, so the view keeps its current
 * image.
 */
package com.garvalio.baseframe.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageUtil {
    public static void loadUrl(Context context, String url, ImageView iv) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(iv);
        }
    }

    public static void loadFile(Context context, String filePath, ImageView iv) {
        if (!TextUtils.isEmpty(filePath)) {
            Picasso.with(context).load(new File(filePath)).into(iv);
        }
    }

    public static void loadAssets(Context context, String assetsPath, ImageView iv) {
        if (!TextUtils.isEmpty(assetsPath)) {
            Picasso.with(context).load("file:///android_asset/" + assetsPath).into(iv);
        }
    }

    public static void loadRes(Context context, int resId, ImageView iv) {
        if (resId != 0) {
            Picasso.with(context).load(resId).into(iv);
        }
    }
}
