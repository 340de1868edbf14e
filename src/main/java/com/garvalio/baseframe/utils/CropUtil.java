/*
 * Lets the user take a camera photo or pick a gallery image and turns it into a 300-pixel square
 * JPEG. The shared instance keeps the activity and listener from the latest showCrop, and the host
 * activity must pass its onActivityResult calls on. Camera and crop results arrive as a bitmap in
 * the "data" extra and go to select; a gallery result is a URI that goes to crop, which starts a
 * system crop activity or decodes the image itself. select writes the file and calls the listener.
 */
package com.garvalio.baseframe.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.garvalio.baseframe.permission.PermissionsActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照或从相册选图，裁剪成正方形并保存为文件
 */
public class CropUtil {
    /**
     * These codes are matched in onActivityResult, so the host must not use them for its own
     * requests.
     */
    private static final int REQUEST_CODE_CAMERA = 301;
    private static final int REQUEST_CODE_GALLERY = 302;
    private static final int REQUEST_CODE_CROP = 303;
    private static final int SIZE = 300;

    private static CropUtil mInstance;
    private Activity mActivity;
    private OnPicSelectListener mListener;

    public static synchronized CropUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CropUtil();
        }
        return mInstance;
    }

    public void showCrop(Activity activity, OnPicSelectListener listener) {
        mActivity = activity;
        mListener = listener;
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The camera intent starts only when checkPermission returns true;
                            // otherwise nothing happens here.
                            if (PermissionsActivity.checkPermission(mActivity, "请允许APP使用相机", Manifest.permission.CAMERA)) {
                                // With no output URI given, the camera returns only a small
                                // preview bitmap in the "data" extra.
                                mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
                        }
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result ends here without calling the listener.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_CROP:
                select((Bitmap) data.getParcelableExtra("data"));
                break;
            case REQUEST_CODE_GALLERY:
                crop(data.getData());
                break;
        }
    }

    /**
     * 交给系统裁剪；没有裁剪程序时自己裁剪
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", SIZE);
        intent.putExtra("outputY", SIZE);
        // Asks for the cropped bitmap in the "data" extra, which onActivityResult reads for
        // REQUEST_CODE_CROP.
        intent.putExtra("return-data", true);
        // This crop action is not guaranteed to have a handler, so the fallback decodes and crops
        // locally.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            select(decode(uri));
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass that reads the size without allocating pixels; the stream is
            // consumed, so a second one is opened for the real decode.
            try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while the shorter side would stay at least SIZE after
            // another halving, e.g. 4000x3000: 3000/2, /4 and /8 are all at least 300 but 3000/16
            // is not, so inSampleSize is 8 and the image decodes at 500x375.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 居中裁成正方形，缩放到 SIZE，保存后回调
     */
    private void select(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centered square, e.g. 500x375 gives side 375 at x offset 62, y offset 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        square = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        // Fixed file name, so each selection overwrites the previous file.
        String path = PictureUtil.getImageDir(mActivity) + "head.jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // When writing fails the listener is not called.
            return;
        }
        mListener.onPicSelect(square, path);
    }

    public interface OnPicSelectListener {
        void onPicSelect(Bitmap bitmap, String path);
    }
}
