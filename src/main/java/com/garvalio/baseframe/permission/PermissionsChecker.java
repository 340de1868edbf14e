/*
 * Reports whether the app still lacks any of a set of runtime permissions, asking ContextCompat
 * about each one against the application context.
 */
package com.garvalio.baseframe.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测类
 *
 */

public class PermissionsChecker {
    /**
     * The camera plus external storage read and write permissions, for passing to lacksPermissions
     * together.
     */
    public final static String[] PERMISSIONS_TAKE_PHOTO = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps only the application context, so the checker holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合
     *
     * @param permissions
     * @return true-表示没有改权限 false-表示权限已开启
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission))
                return true;
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     *
     * @param permission 权限名
     * @return true-表示没有改权限 false-表示权限已开启
     */
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
