/*
 * Asks for runtime permissions in a separate activity. checkPermission returns at once when
 * nothing is missing; otherwise it starts this activity with the permissions and the tip as
 * extras. onCreate requests the permissions. If all are granted the activity finishes; if any is
 * denied, a dialog that cannot be cancelled shows the tip and offers to cancel or to open the
 * app's settings page, and both choices finish the activity. The caller learns the outcome only by
 * checking again.
 */
package com.garvalio.baseframe.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请界面：申请传入的权限，被拒绝时显示提示
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TIP = "tip";
    /**
     * This is the only request code; onRequestPermissionsResult does not check it because this
     * activity makes one request.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;

    /**
     * 权限已全部开启时返回true；否则打开申请界面并返回false，调用方在onResume中再次检查
     */
    public static boolean checkPermission(Activity activity, String tip, String... permissions) {
        if (!new PermissionsChecker(activity).lacksPermissions(permissions)) {
            return true;
        }
        // Starting this activity from the caller puts it on top of the caller, so the caller
        // resumes when it finishes.
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_TIP, tip);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivity(intent);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result arrives in onRequestPermissionsResult below.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One denial is enough to show the tip. An empty grantResults, which the platform sends
        // when the request is interrupted, finishes the activity as though all were granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showTipDialog();
                return;
            }
        }
        finish();
    }

    private void showTipDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(getIntent().getStringExtra(EXTRA_TIP))
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 打开应用详情，手动开启权限
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                        // Finishes right after launching settings; returning from settings resumes
                        // the caller, which checks again.
                        finish();
                    }
                })
                .show();
    }
}
