/*
 * An OkHttp interceptor that logs at debug level under the given tag. For each request it logs the
 * method, the URL and any form body; for each response it logs the code, the URL and the body when
 * that body is text or JSON.
 */
package com.garvalio.baseframe.okhttp3.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 以tag打印每个请求和响应，响应体仍可读取
 */
public class LoggerInterceptor implements Interceptor {
    private final String mTag;

    public LoggerInterceptor(String tag) {
        mTag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestBody = "";
        // Only form bodies are written out; multipart and file bodies are not logged.
        if (request.body() instanceof FormBody) {
            Buffer buffer = new Buffer();
            // Writing into a separate Buffer leaves the request body available for the real call.
            request.body().writeTo(buffer);
            requestBody = " " + buffer.readUtf8();
        }
        Log.d(mTag, "request: " + request.method() + " " + request.url() + requestBody);
        Response response = chain.proceed(request);
        MediaType type = response.body().contentType();
        String responseBody = "";
        // Example: "application/json; charset=utf-8" has the subtype json and is logged, while
        // "image/png" is not.
        if (type != null && ("text".equals(type.type()) || type.subtype().contains("json"))) {
            // peekBody copies up to the limit without consuming the original, so the caller can
            // still read it; Long.MAX_VALUE copies the whole body into memory.
            responseBody = " " + response.peekBody(Long.MAX_VALUE).string();
        }
        Log.d(mTag, "response: " + response.code() + " " + request.url() + responseBody);
        return response;
    }
}
