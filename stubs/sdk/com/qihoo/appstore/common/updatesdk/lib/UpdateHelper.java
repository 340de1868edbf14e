// Stand-in for the 360 app-store update SDK's UpdateHelper: the store service is not available
// here, so every check answers that there is no update.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UpdateHelper {
    private static UpdateHelper mInstance;
    private Context mContext;
    private boolean mDebugMode;

    public static synchronized UpdateHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateHelper();
        }
        return mInstance;
    }

    public void init(Context context, int smallIcon) {
        mContext = context;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void manualUpdate(String packageName) {
        Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
    }

    public void autoUpdate(String packageName, boolean force, long intervalMs) {
        if (mDebugMode) {
            Log.d("UpdateHelper", packageName + " 已是最新版本");
        }
    }
}
