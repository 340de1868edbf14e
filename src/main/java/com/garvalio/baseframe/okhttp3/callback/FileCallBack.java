/*
 * Saves the response body to a file named destFileName under destFileDir and returns that File to
 * onResponse. The copy runs in parseNetworkResponse on the worker thread, and each chunk posts a
 * progress value to the main thread.
 */
package com.garvalio.baseframe.okhttp3.callback;

import com.garvalio.baseframe.okhttp3.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载文件到destFileDir/destFileName，并报告进度
 */
public abstract class FileCallBack extends Callback<File> {
    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws IOException {
        final long total = response.body().contentLength();
        File dir = new File(mDestFileDir);
        if (!dir.exists()) {
            // If the directory cannot be created, the FileOutputStream below throws an
            // IOException, which execute routes to onError.
            dir.mkdirs();
        }
        // An existing file with this name is overwritten.
        File file = new File(dir, mDestFileName);
        // try-with-resources closes both streams even when a read or a write throws.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Example: after reads totalling 6,144 bytes of a 10,240-byte body, progress is
                // 0.6. A read can return fewer than 2,048 bytes.
                final float progress = sum * 1.0f / total;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
