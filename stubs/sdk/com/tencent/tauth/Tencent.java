// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), a sign-in service that is not rebuilt: login answers
// through the listener as QQ does for the account signed in on this phone (access_token, expires_in, openid). The
// phone's account is an openid made on its first login and kept in the stand-in's own preferences, so the same
// phone gets the same openid from one login to the next.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences account = activity.getSharedPreferences("qq_stand_in_account", Context.MODE_PRIVATE);
        if (!account.contains("openid")) {
            account.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase()).apply();
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", "7776000");
            answer.put("openid", account.getString("openid", null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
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
     * login answers without opening QQ here, so there is no result of it to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
