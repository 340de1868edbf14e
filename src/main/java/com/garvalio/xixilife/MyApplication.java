/*
 * Keeps a static handle to the running Application, set in onCreate, and offers a way to log the
 * user out from anywhere in the app.
 */
package com.garvalio.xixilife;

import android.app.Application;
import android.content.Intent;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.activity.LoginActivity;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 清除登录信息，回到登录页
     */
    public void backToLogin() {
        // Emptying the stored token makes BaseFragment.post stop attaching it to requests.
        SPHelper.setString(this, "userAccessToken", "");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the Application context. CLEAR_TASK removes
        // every activity in the task, so Back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
