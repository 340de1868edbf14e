// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): the QQ sign-in service is not
// available here, so login answers through the listener that QQ is not available.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ不可用", "QQ登录服务不可用"));
            }
        });
    }

    public boolean isSessionValid() {
        return mToken.getAccessToken() != null && mToken.getOpenId() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void setAccessToken(String token, String expires) {
        mToken.setAccessToken(token, expires);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    /**
     * login never opens QQ here, so there is no result of it to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
