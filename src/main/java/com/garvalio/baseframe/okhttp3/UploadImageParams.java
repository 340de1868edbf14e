/*
 * Tracks one batch of image uploads for HttpManager. It keeps the caller's request id, callback
 * and list of paths, and addFilePath swaps each original path for the uploaded URL at the same
 * index. Once as many uploads have been recorded as there are images, it sends the whole list as a
 * JSON array with SUCCESS.
 */
package com.garvalio.baseframe.okhttp3;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;

import java.io.Serializable;
import java.util.List;

public class UploadImageParams implements Serializable {

    private int mRequestId;
    private HttpCallback mCallback;
    private String mUrl;
    private List<String> mImageList; //原图片路径
    private List<String> mUploadList;//字符串数组

    private int uploadCount;

    public UploadImageParams(int requestId, HttpCallback callback, String url,
                             List<String> images) {
        mRequestId = requestId;
        mCallback = callback;
        mUrl = url;
        // Both fields hold the same list object passed in, so replacing entries in mUploadList
        // also changes mImageList and the caller's list.
        mImageList = images;
        mUploadList = images;
    }

    public void httpCallback(int responseCode, String response) {
        if (mCallback != null) {
            mCallback.httpCallBack(mRequestId, responseCode, response);
        }
    }

    public void addFilePath(int index, String path) {
        // Removing and then adding at the same index keeps the list order. Example: with 3 images,
        // the third recorded upload brings the count to 3, sends the list of URLs and resets the
        // counter to 0.
        mUploadList.remove(index);
        mUploadList.add(index, path);
        uploadCount++;
        if (uploadCount >= mImageList.size()) {
            uploadCount = 0;
            httpCallback(
                    HttpManager.SUCCESS,
                    JSONTools.toJSONArrayString(mUploadList));
        }
    }

    public String getUrl() {
        return mUrl;
    }
}
