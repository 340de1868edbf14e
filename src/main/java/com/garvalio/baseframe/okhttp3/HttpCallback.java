package com.garvalio.baseframe.okhttp3;

public interface HttpCallback {
    void httpCallBack(int mRequestId, int code, String data);
}
