/*
 * Handles each decoded QR string. If it holds a device_id= marker with text after it, that text
 * opens the device detail screen. Scanning then resumes.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;

import com.garvalio.baseframe.utils.StringUtil;

import io.github.xudaojie.qrcodelib.CaptureActivity;

/**
 * 扫描二维码
 */
public class DeviceScanActivity extends CaptureActivity {

    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void handleResult(String resultString) {
        String url = resultString.trim();
        if (StringUtil.notEmpty(url)){
                // The ID is the text between the first marker and the next one, e.g.
                // "x?device_id=42" gives "42".
                String[] strArray = url.split("device_id=");
                if(strArray.length>1&& StringUtil.notEmpty(strArray[1])){//跳转到设备详情界面
                    Intent mIntent = new Intent(DeviceScanActivity.this, DeviceDetailActivity.class);
                    mIntent.putExtra("device_id", strArray[1]);
                    startActivity(mIntent);
                }
        }
        // Runs whether or not an ID was found, so a non-matching code leaves the scanner ready.
        restartPreview();
    }
}
