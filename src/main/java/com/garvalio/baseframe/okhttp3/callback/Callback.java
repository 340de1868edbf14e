/*
 * The base class for request callbacks. parseNetworkResponse builds the result of type T off the
 * main thread, and that result is then delivered to onResponse.
 */
package com.garvalio.baseframe.okhttp3.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调基类：parseNetworkResponse在子线程，其余在主线程
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Called only for uploads wrapped in ProgressRequestBody and for FileCallBack downloads; the
     * default implementation does nothing.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
