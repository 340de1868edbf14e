/*
 * A static entry point for HTTP calls on one shared OkHttpClient. post(), postFile() and get()
 * each return a RequestBuilder, whose build() turns the URL, params and files into a Request held
 * by a RequestCall. RequestCall.execute() can derive a client with per-call timeouts, wraps upload
 * bodies in ProgressRequestBody, and enqueues the call asynchronously. Parsing runs on OkHttp's
 * worker thread through Callback.parseNetworkResponse, while onResponse, onError and inProgress
 * are posted to the main looper through runOnMain. Call initClient before the first request to use
 * a configured client, because getClient otherwise creates a default one.
 */
package com.garvalio.baseframe.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.garvalio.baseframe.okhttp3.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求入口：post()/postFile()/get()，回调均在主线程
 */
public class OkHttpUtils {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    /**
     * This handler is bound to the main looper; every callback except parsing is posted through
     * it.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static OkHttpClient sClient;

    /**
     * execute reads the client when it runs, so a call started before this replacement keeps the
     * old client.
     */
    public static synchronized void initClient(OkHttpClient client) {
        sClient = client;
    }

    /**
     * Creates a default client on first use if initClient was never called; synchronized so that
     * two threads cannot each create their own instance.
     */
    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static void runOnMain(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder postFile() {
        return new RequestBuilder("POST_FILE");
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    /**
     * Collects the parts of a request. Which fields are used depends on mKind: "POST_FILE" reads
     * url and file, "GET" reads only url, and "POST" reads url, params and files.
     */
    public static class RequestBuilder {
        private final String mKind;
        private String mUrl;
        private Map<String, String> mParams;
        private String mFileKey;
        private Map<String, File> mFiles;
        private File mFile;

        private RequestBuilder(String kind) {
            mKind = kind;
        }

        public RequestBuilder url(String url) {
            mUrl = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            mParams = params;
            return this;
        }

        /**
         * key is the form-data field name shared by every file part, and each map key becomes the
         * filename of its part.
         */
        public RequestBuilder files(String key, Map<String, File> files) {
            mFileKey = key;
            mFiles = files;
            return this;
        }

        public RequestBuilder file(File file) {
            mFile = file;
            return this;
        }

        public RequestCall build() {
            // Request.Builder.url throws if mUrl is null or is not a valid http or https URL.
            Request.Builder builder = new Request.Builder().url(mUrl);
            if ("POST_FILE".equals(mKind)) {
                // The whole file is sent raw as an octet-stream body; the true flag makes execute
                // wrap it so upload progress is reported.
                return new RequestCall(builder.post(RequestBody.create(MEDIA_TYPE_STREAM, mFile)).build(), true);
            }
            if ("GET".equals(mKind)) {
                // GET ignores mParams; they are not appended to the URL.
                return new RequestCall(builder.get().build(), false);
            }
            // A POST with no files becomes a url-encoded form with no progress reports. For
            // example, params {a=1, b=2} give the body "a=1&b=2", in the map's iteration order.
            if (mFiles == null || mFiles.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                if (mParams != null) {
                    for (Map.Entry<String, String> entry : mParams.entrySet()) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                return new RequestCall(builder.post(form.build()).build(), false);
            }
            // With at least one file the body is multipart/form-data: the text params come first,
            // then one part for each file.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                // Example: files("images", {"a.jpg"→f1, "b.jpg"→f2}) adds two parts, both named
                // "images", with filenames a.jpg and b.jpg.
                multipart.addFormDataPart(mFileKey, entry.getKey(), RequestBody.create(MEDIA_TYPE_STREAM, entry.getValue()));
            }
            return new RequestCall(builder.post(multipart.build()).build(), true);
        }
    }

    /**
     * Holds one built request plus optional per-call timeouts in milliseconds; the default value 0
     * keeps the client's own setting.
     */
    public static class RequestCall {
        private final Request mRequest;
        private final boolean mUploadProgress;
        private long mConnTimeOut;
        private long mWriteTimeOut;
        private long mReadTimeOut;

        private RequestCall(Request request, boolean uploadProgress) {
            mRequest = request;
            mUploadProgress = uploadProgress;
        }

        public RequestCall connTimeOut(long connTimeOut) {
            mConnTimeOut = connTimeOut;
            return this;
        }

        public RequestCall writeTimeOut(long writeTimeOut) {
            mWriteTimeOut = writeTimeOut;
            return this;
        }

        public RequestCall readTimeOut(long readTimeOut) {
            mReadTimeOut = readTimeOut;
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            OkHttpClient client = getClient();
            // newBuilder shares the base client's connection pool and dispatcher, so only the
            // timeouts differ.
            if (mConnTimeOut > 0 || mWriteTimeOut > 0 || mReadTimeOut > 0) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (mConnTimeOut > 0) builder.connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS);
                if (mWriteTimeOut > 0) builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
                if (mReadTimeOut > 0) builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
                client = builder.build();
            }
            Request request = mRequest;
            // Only multipart and file posts are rebuilt with a counting body; the method stays
            // POST.
            if (mUploadProgress) {
                request = request.newBuilder().post(new ProgressRequestBody(request.body(), callback)).build();
            }
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendError(call, e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx code is turned into an IOException and routed to onError, so
                        // parseNetworkResponse only ever sees successful responses.
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code is " + response.code());
                        }
                        // The id passed here is 0, and the same 0 goes to onResponse, onError and
                        // inProgress.
                        final T result = callback.parseNetworkResponse(response, 0);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from parsing, including the non-2xx case above, goes to
                        // onError, and onResponse is then not called.
                        sendError(call, e, callback);
                    } finally {
                        // Closing in finally releases the connection whether parsing succeeded or
                        // threw. A parser must therefore read everything it needs inside
                        // parseNetworkResponse.
                        response.close();
                    }
                }
            });
        }

        private void sendError(final Call call, final Exception e, final Callback<?> callback) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }

    /**
     * Wraps another RequestBody, passing its content type and length through unchanged and
     * reporting the bytes written as they go.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final Callback<?> mCallback;

        ProgressRequestBody(RequestBody body, Callback<?> callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is the wrapped body's length; for a file body that is the file size. Example:
            // with a total of 1,000 bytes and 400 written, progress is 0.4.
            final long total = contentLength();
            // The ForwardingSink counts each chunk as it reaches the real sink. Okio.buffer wraps
            // it because the wrapped body writes through a BufferedSink.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    final float progress = mWritten * 1.0f / total;
                    // Each chunk posts one main-thread runnable, so progress values arrive in the
                    // order they were written.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.inProgress(progress, total, 0);
                        }
                    });
                }
            });
            mBody.writeTo(countingSink);
            // Flushing pushes the last buffered bytes through the counting sink, so the final
            // progress value is reported before writeTo returns.
            countingSink.flush();
        }
    }
}
