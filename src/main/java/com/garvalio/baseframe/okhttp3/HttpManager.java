/*
 * Sends HTTP requests through OkHttpUtils and reports their outcomes to an HttpCallback as
 * (requestId, code, text). The constructor configures the client with 10-second timeouts, a
 * logging interceptor and persistent cookies, so it must run before any request. Most public
 * requests first pass checkUrl, which reports an empty URL or missing network and stops. After
 * that, transport errors go through parseError, progress through parseProgress, and JSON replies
 * through parseResponse, which turns status 1 into SUCCESS and anything else into the server's own
 * code. Form posts are signed by getSign. Multi-image uploads compress each file on a worker
 * thread, upload it from a Handler, and collect the returned URLs in mImageParams.
 */
package com.garvalio.baseframe.okhttp3;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvalio.baseframe.okhttp3.callback.BitmapCallback;
import com.garvalio.baseframe.okhttp3.callback.FileCallBack;
import com.garvalio.baseframe.okhttp3.callback.StringCallback;
import com.garvalio.baseframe.okhttp3.cookie.CookieJarImpl;
import com.garvalio.baseframe.okhttp3.cookie.store.PersistentCookieStore;
import com.garvalio.baseframe.okhttp3.https.HttpsUtils;
import com.garvalio.baseframe.okhttp3.log.LoggerInterceptor;
import com.garvalio.baseframe.utils.EncryptUtil;
import com.garvalio.baseframe.utils.FileUtil;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NetUtils;
import com.garvalio.baseframe.utils.PictureUtil;
import com.garvalio.baseframe.utils.StorageUtil;
import com.garvalio.baseframe.utils.StringUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpManager {
    /**
     * Codes for callers; of these, only ERROR_1 is sent by this class, for missing files and
     * failed image uploads.
     */
    public static final int ERROR_1 = 1;
    public static final int ERROR_2 = 2;
    public static final int ERROR_3 = 3;
    public static final int ERROR_4 = 4;
    public static final int ERROR_5 = 5;
    public static final int ERROR_6 = 6;
    public static final int ERROR_7 = 7;
    public static final int ERROR_8 = 8;
    public static final int ERROR_9 = 9;
    public static final int ERROR_10 = 10;
    public static final int ERROR_1001 = 1001;
    public static final int ERROR_1002 = 1002;
    public static final int ERROR_1003 = 1003;
    /**
     * The 900-range codes are produced by this class. A failed server reply instead passes on the
     * server's own "code" field.
     */
    public static final int URL_ERR = 901;//地址错误
    public static final int SUCCESS = 900;//请求成功
    public static final int NETWORK_ERR = 902;//网络不可用
    public static final int TIMEOUT = 903;//请求超时
    public static final int SERVER_ERR = 904;//服务器异常
    public static final int PROGRESS_DOWNLOAD = 801;//文件传输进度

    public static final int ERROR_101 = 101;
    public static final int ERROR_102 = 102;

    public static final int ERROR_201 = 201;


    /**
     * Appended to the SHA-1 of the sorted parameters before the MD5 that gives the signature.
     */
    private static final String GARVALIO_KEY = "YOUR_SIGN_KEY";
    /**
     * Compared with the "status" field of each JSON reply.
     */
    private static final int STATUS_SUCCESS = 1;//接口调用成功标识
    private static final int STATUS_FAIL = 0;//接口调用失败标识
    private Context mContext;

    /**
     * Holds only the most recent uploadImages batch; a new batch replaces it.
     */
    private UploadImageParams mImageParams;//图片上传参数

    public HttpManager(Context context) {
        this.mContext = context;

        // Cookies go to a store built on the application context rather than the context passed
        // in.
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(context.getApplicationContext()));

        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build());
    }


    /**
     * 检查url和网络是否可用
     *
     * @param url
     * @return
     */
    private boolean checkUrl(int requestId, HttpCallback callback, String url) {
        // The checks run in order: an empty URL gives URL_ERR before the network is checked, so a
        // missing network is reported only for a non-empty URL. Returns true only when both checks
        // pass; on false the caller sends nothing.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.httpCallBack(requestId, URL_ERR, "地址错误，请检查后重试");
            }
        } else if (!NetUtils.isNetAvailable(mContext)) {
            if (callback != null) {
                callback.httpCallBack(requestId, NETWORK_ERR, "无可用网络，请检查您的网络是否正常");
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 处理错误结果
     *
     * @param e
     */
    private void parseError(int requestId, HttpCallback callback, Exception e) {
        if (callback != null) {
            // Only a socket timeout is told apart; every other exception becomes SERVER_ERR.
            if (e instanceof SocketTimeoutException) {
                callback.httpCallBack(requestId, TIMEOUT, "请求超时，请稍后重试");
            } else {
                callback.httpCallBack(requestId, SERVER_ERR, "请求失败，请稍后重试");
            }
        }
    }

    /**
     * 处理进度和总大小
     */
    private void parseProgress(int requestId, HttpCallback callback, float progress, long total) {
        if (callback != null) {
            // Progress is passed as the text "progress/total", for example "0.5/2048", for the
            // caller to split.
            callback.httpCallBack(requestId, PROGRESS_DOWNLOAD, progress + "/" + total);
        }
    }

    /**
     * 处理返回Json
     *
     * @param response
     */
    private void parseResponse(int requestId, HttpCallback callback, String response) {
        if (callback != null) {
            // Expects a JSON object with status, msg, data and, on failure, code. On success the
            // data string is sent when it is not empty, otherwise msg. On failure the server's
            // code becomes the callback code, and msg is preferred over data. Example:
            // {"status":0,"code":1002,"msg":"x"} gives code 1002 and "x".
            if (TextUtils.isEmpty(response)) {
                callback.httpCallBack(requestId, SERVER_ERR, "服务器繁忙，请稍后重试");
            } else {
                JSONObject obj = JSONTools.parseJSON(response);
                int status = JSONTools.getInt(obj, "status");
                String msg = JSONTools.getString(obj, "msg");
                String data = JSONTools.getString(obj, "data");
                if (STATUS_SUCCESS == status) {
                    if (!StringUtil.isEmpty(data)) {
                        msg = data;
                    }
                    callback.httpCallBack(requestId, SUCCESS, msg);
                } else {
                    int code = JSONTools.getInt(obj, "code");
                    if (!TextUtils.isEmpty(msg)) {
                        data = msg;
                    }
                    callback.httpCallBack(requestId, code, data);
                }
            }
        }
    }

    /**
     * post请求
     *
     * @param url
     * @param map
     */
    public void doPOST(final int requestId, final HttpCallback callback, String url, Map<String, String> map) {
        doPOST(requestId, callback, url, map, null);
    }

    public void doPOST(final int requestId, final HttpCallback callback, String url, Map<String, String> map, List<String> filePaths) {
        // Posts with a 10000 ms timeout.
        doPOST(requestId, callback, url, map, filePaths, 10000);
    }

    public void doPOST(final int requestId, final HttpCallback callback, String url, Map<String, String> map, List<String> filePaths, long time) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // Files are keyed by file name, so two paths with the same name keep only the last one;
        // paths that do not exist are dropped without a report.
        Map<String, File> fileMap = new HashMap<String, File>();
        if (filePaths != null) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                if (file.exists()) {
                    String name = file.getName();
                    fileMap.put(name, file);
                }
            }
        }
        // getSign puts the token into the map passed in and returns a sorted copy with the
        // signature added, so a caller's map gains "token".
        if (checkUrl(requestId, callback, url)) {
            map = getSign(map, GARVALIO_KEY);
            // All files share the form field name "file". The time value applies separately to the
            // connect, write and read phases.
            OkHttpUtils.post()//
                    .url(url)
                    .params(map)
                    .files("file", fileMap)
                    .build()
                    .connTimeOut(time)
                    .writeTimeOut(time)
                    .readTimeOut(time)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     parseError(requestId, callback, e);
                                 }

                                 @Override
                                 public void onResponse(String response, int id) {
                                     parseResponse(requestId, callback, response);
                                 }
                             }

                    );
        }
    }

    /**
     * 获取签名
     *
     * @param map
     * @param key
     * @return
     */
    private Map<String, String> getSign(Map<String, String> map, String key) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // A new 10-character token from StringUtil.genRandom is added on every call, before
        // sorting, so it is part of the signed string.
        map.put("token", StringUtil.genRandom(10));

        //参数key排序
        map = sortMapByKey(map);
        // The map is now the sorted copy, so the signed string does not depend on the caller's key
        // order. It always holds at least the token, so sortMapByKey never returns null on this
        // path.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Example: {b=2, a=1, token=t} gives "a=1&b=2&token=t" once the trailing '&' is
            // removed.
            stringBuilder.append(entry.getKey() + "=" + entry.getValue());
            stringBuilder.append("&");
        }
        if (map.size() > 0)
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        // The signature is MD5 of (SHA-1 of that string + key) and is sent as the "signature"
        // parameter; it is added after signing, so it is not part of the signed string.
        String signature = EncryptUtil.shA1Digest(stringBuilder.toString());
        signature = EncryptUtil.md5Digest(signature + key);
        map.put("signature", signature);
        return map;
    }


    /**
     * 使用 Map按key进行排序
     *
     * @param map
     * @return
     */
    public Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null, not an empty map, for null or empty input.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Sorts by String.compareTo, which compares UTF-16 code units, so for example "Z" sorts
        // before "a".
        Map<String, String> sortMap = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * 图片依次上传
     *
     * @param callback
     * @param url
     * @param images
     */
    public void uploadImages(int requestId, HttpCallback callback, String url,
                             List<String> images) {
        // An empty list reports ERROR_1 and still goes on, creating params with no images; a null
        // list stops after the report.
        if (checkUrl(requestId, callback, url)) {
            if ((images == null) || (images.size() < 1)) {
                if (callback != null) {
                    callback.httpCallBack(requestId, ERROR_1, "图片不存在");
                }
                if (images == null) {
                    return;
                }
            }
            // Must be set before any compressAndUpload starts, because uploadImage reads the URL
            // from it.
            mImageParams = new UploadImageParams(requestId, callback, url, images);
            // Each existing path is compressed and uploaded separately with its index, so the
            // result lands in the same slot. A missing path is reported with ERROR_1 and never
            // uploaded, and the final SUCCESS fires only after as many uploads succeed as there
            // are paths.
            for (int i = 0; i < images.size(); i++) {
                String path = images.get(i);
                if (!TextUtils.isEmpty(path) && FileUtil.getInstance().isFileExists(path)) {
                    compressAndUpload(path, i);
                } else {
                    if (callback != null) {
                        callback.httpCallBack(requestId, ERROR_1, path + "图片不存在");
                    }
                }
            }

        }
    }

    /**
     * Runs on the thread that created this HttpManager. compressAndUpload posts here with what 0,
     * the index in arg1 and the compressed path in obj, so uploads start from this thread rather
     * than from the compression thread.
     */
    Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int index = msg.arg1;
                String path = String.valueOf(msg.obj);
                uploadImage(path, index);
            }
        }
    };

    private void compressAndUpload(final String path, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The compressed copy keeps the original file name inside PictureUtil's image
                // directory, so two sources with the same name share one save path.
                String dir = PictureUtil.getImageDir(mContext);
                String fileName = FileUtil.getInstance().getFileName(path);
                String savePath = dir + fileName;
                PictureUtil.compressImage(path, savePath, 480, 640);
                Message msg = uploadHandler.obtainMessage();
                msg.what = 0;
                msg.arg1 = index;
                msg.obj = savePath;
                uploadHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Uploads one compressed file to the batch URL. A success reply must carry a URL in data.pic
     * or, if that is empty, in data.url; the URL is stored at the image's index and the compressed
     * copy is deleted. Any other outcome is reported through mImageParams and leaves that slot
     * unfilled.
     */
    private void uploadImage(final String path, final int index) {
        final File imgFile = new File(path);
        if (imgFile != null && imgFile.exists()) {
            OkHttpUtils.postFile()
                    .url(mImageParams.getUrl())
                    .file(imgFile)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (mImageParams != null) {
                                // The exception message is sent with ERROR_1 instead of going
                                // through parseError, so a timeout here is not reported as
                                // TIMEOUT.
                                mImageParams.httpCallback(ERROR_1, e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (mImageParams != null) {
                                if (TextUtils.isEmpty(response)) {
                                    mImageParams.httpCallback(SERVER_ERR, "服务器繁忙，请稍后重试");
                                } else {
                                    JSONObject obj = JSONTools.parseJSON(response);
                                    int status = JSONTools.getInt(obj, "status");
                                    if (STATUS_SUCCESS == status) {
                                        JSONObject data = JSONTools.getJSONObject(obj, "data");
                                        String pic = JSONTools.getString(data,
                                                "pic");
                                        if (TextUtils.isEmpty(pic)) {
                                            pic = JSONTools.getString(data, "url");
                                        }
                                        if (TextUtils.isEmpty(pic)) {
                                            int code = JSONTools.getInt(obj, "code");
                                            String msg = JSONTools.getString(obj, "msg");
                                            mImageParams.httpCallback(code, msg);
                                        } else {
                                            mImageParams.addFilePath(index, pic);
                                            FileUtil.getInstance().deleteFile(path);
                                        }
                                    } else {
                                        int code = JSONTools.getInt(obj, "code");
                                        String msg = JSONTools.getString(obj, "msg");
                                        mImageParams.httpCallback(code, msg);
                                    }
                                }
                            }
                        }
                    });
        } else {
            if (mImageParams != null) {
                mImageParams.httpCallback(ERROR_1, path + "文件不存在");
            }
        }
    }

    /**
     * 上传单文件
     *
     * @param callback
     * @param url
     * @param file
     */
    public void uploadFile(final int requestId, final HttpCallback callback, String url, File file) {
        // A null file reports ERROR_1. Otherwise the reply goes through parseResponse, and
        // progress is reported as PROGRESS_DOWNLOAD messages before the final result.
        if (checkUrl(requestId, callback, url)) {
            if (file == null) {
                if (callback != null) {
                    callback.httpCallBack(requestId, ERROR_1, "文件不存在");
                }
            } else {
                OkHttpUtils.postFile()
                        .url(url)
                        .file(file)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                parseError(requestId, callback, e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                parseResponse(requestId, callback, response);
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                parseProgress(requestId, callback, progress, total);
                            }
                        });
            }
        }
    }

    /**
     * 上传多个文件
     *
     * @param callback
     * @param url
     * @param files
     */
    public void uploadFiles(final int requestId, final HttpCallback callback, String url, Map<String, File> files) {
        if (checkUrl(requestId, callback, url)) {
            if ((files == null) || (files.size() < 1)) {
                if (callback != null) {
                    callback.httpCallBack(requestId, ERROR_1, "文件不存在");
                }
            } else {
                // All files go in one multipart request under the field name "file". Unlike
                // doPOST, this request is not signed and sets no per-request timeouts.
                OkHttpUtils.post()//
                        .files("file", files)
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                parseError(requestId, callback, e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                parseResponse(requestId, callback, response);
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                parseProgress(requestId, callback, progress, total);
                            }
                        });
            }
        }
    }

    public void downloadFile(final int requestId, final HttpCallback callback, String path,
                             String fileDir, String fileName) {
        // An empty fileDir falls back to external storage, and an empty fileName to the name taken
        // from the URL. On success the callback gets SUCCESS and the saved file's absolute path.
        if (checkUrl(requestId, callback, path)) {
            if (TextUtils.isEmpty(fileDir)) {
                fileDir = StorageUtil.getExternalStorageDirectory();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtil.getFileName(path);
            }
            OkHttpUtils//
                    .get()//
                    .url(path)
                    .build()//
                    .execute(new FileCallBack(fileDir, fileName)//
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            parseError(requestId, callback, e);
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            if (callback != null) {
                                callback.httpCallBack(requestId, SUCCESS, response.getAbsolutePath());
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            parseProgress(requestId, callback, progress, total);
                        }
                    });
        }
    }

    /**
     * Without a callback, errors are dropped and only the view is updated.
     */
    public void loadImage(String url, final ImageView imageView) {
        loadImage(0, null, url, imageView);
    }

    /**
     * 请求图片
     */
    public void loadImage(final int requestId, final HttpCallback callback, String url,
                          final ImageView imageView) {
        // No checkUrl runs here. On success the callback is not called; the bitmap is only set on
        // the view.
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                parseError(requestId, callback, e);
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                if ((response != null) && (imageView != null)) {
                    imageView.setImageBitmap(response);
                }
            }
        });

    }

}
