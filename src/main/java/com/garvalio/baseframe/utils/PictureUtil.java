/*
 * Locates the app's image directory and shrinks image files into JPEGs by power-of-two sampling.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class PictureUtil {

    /**
     * 应用的图片目录，以分隔符结尾
     */
    public static String getImageDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            // getExternalFilesDir gives null when external storage is not available; internal
            // storage is used instead.
            base = context.getFilesDir();
        }
        File dir = new File(base, "images");
        // The result of mkdirs is ignored; an existing directory is fine.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 按 width x height 缩小图片，以 JPEG 写到 dest
     */
    public static boolean compressImage(String src, String dest, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sampleSize = 1;
        // Doubles until both sides fit, e.g. 4000x3000 into 800x800: 2 gives 2000x1500, 4 gives
        // 1000x750 (still too wide), 8 gives 500x375, so the output can be well under the bounds.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        // An unreadable source leaves the bounds at -1, skips the loop, and ends here with false.
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after compress has written the stream, freeing the pixels whatever the outcome.
            bitmap.recycle();
        }
    }
}
