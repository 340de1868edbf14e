/*
 * Returns the absolute path of the device's primary shared external storage directory.
 */
package com.garvalio.baseframe.utils;

import android.os.Environment;

/**
 * 存储路径工具类
 */
public class StorageUtil {

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
