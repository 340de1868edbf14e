/*
 * Wraps one shared AMap location client set to high accuracy and a single fix per start.
 * initLocation creates the client on its first call and starts a fix; getLocation stores the
 * listener and starts another. Each non-null result is posted to the main thread, where deliver
 * hands it to the listener stored last and then clears it, so a request gets at most one callback.
 */
package com.garvalio.baseframe.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德单次定位，每次定位结果（成功或失败）都在主线程回调
 */
public class AMapUtil {
    private static AMapUtil mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClient mClient;
    private OnLocationSuccessListener mListener;

    public static synchronized AMapUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AMapUtil();
        }
        return mInstance;
    }

    public void initLocation(Context context, OnLocationSuccessListener listener) {
        if (mClient == null) {
            // Application context, so the shared instance does not hold on to an activity.
            mClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            mClient.setLocationOption(option);
            mClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation location) {
                    // A null result is dropped and the stored listener waits for the next one.
                    if (location != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(location);
                            }
                        });
                    }
                }
            });
        }
        getLocation(listener);
    }

    /**
     * 再次定位，需先调用 initLocation
     */
    public void getLocation(OnLocationSuccessListener listener) {
        // A second call before a result arrives replaces the first listener, which is then never
        // called.
        mListener = listener;
        mClient.startLocation();
    }

    private void deliver(AMapLocation location) {
        OnLocationSuccessListener listener = mListener;
        // Cleared before the call, so a listener that calls getLocation from onLocation keeps its
        // newly stored listener.
        mListener = null;
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    public interface OnLocationSuccessListener {
        void onLocation(AMapLocation location);
    }
}
