/*
 * Receives HttpManager results as the caller's request id, a status or error code, and a text
 * payload.
 */
package com.garvalio.baseframe.okhttp3;

public interface HttpCallback {
    void httpCallBack(int requestId, int code, String data);
}
