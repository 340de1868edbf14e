/*
 * Starts update checks for the calling app's own package through the UpdateHelper singleton of the
 * imported update SDK. Each of the three entry points repeats the same setup, init with the
 * application context and the notification small icon and then debug mode, before asking for a
 * manual check or an automatic one. The two automatic variants differ only in the boolean passed
 * to autoUpdate. Nothing happens when the context reports an empty package name.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

public class UpdateUtil {


    /**
     * 手动版本检测，适合用于 "检查更新" 这样由点击动作触发的操作。
     * @param context
     * @param smallIcon
     */
    public static void checkUpdateManual(Context context, int smallIcon) {
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            UpdateHelper.getInstance().init(context.getApplicationContext(), smallIcon);
            UpdateHelper.getInstance().setDebugMode(true);
            UpdateHelper.getInstance().manualUpdate(packageName);
        }
    }

    /**
     * 自动版本检测更新，适合由程序自动触发的更新动作。
     * @param context
     * @param smallIcon
     */
    public static void checkUpdateSilent(Context context, int smallIcon) {
        // packageName 参数表示向哪个应用请求更新，即需要更新的包名
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            UpdateHelper.getInstance().init(context.getApplicationContext(), smallIcon);
            UpdateHelper.getInstance().setDebugMode(true);
            // 60 * 1000 ms is one minute, passed as the check interval.
            long checkInterval = 60 * 1000;
            UpdateHelper.getInstance().autoUpdate(packageName, false, checkInterval);
        }
    }

    /**
     * 与 checkUpdateSilent 相同，只是 autoUpdate 的第二个参数为 true
     * @param context
     * @param smallIcon
     */
    public static void checkForceUpdateSilent(Context context, int smallIcon) {
        // packageName 参数表示向哪个应用请求更新，即需要更新的包名
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            UpdateHelper.getInstance().init(context.getApplicationContext(), smallIcon);
            UpdateHelper.getInstance().setDebugMode(true);
            long checkInterval = 60 * 1000;
            UpdateHelper.getInstance().autoUpdate(packageName, true, checkInterval);
        }
    }
}
