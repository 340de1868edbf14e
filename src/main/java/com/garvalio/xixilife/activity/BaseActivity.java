/*
 * Base screen for the app's activities: it builds the shared title bar and an HttpManager, then
 * offers helpers for POST requests, status views, a progress dialog, toasts, the keyboard and back
 * handling. A request goes out through post, which adds the stored access token and hides the
 * empty and error views. Its response comes back to httpCallBack, which hides the loading view and
 * dialog and handles login and network failures before a subclass reacts. Back presses go first to
 * a registered fragment, then pop the fragment back stack, and finish only when that stack is
 * empty. The status views are looked up on first use and cached, so the layout must already be set
 * by then.
 */
package com.garvalio.xixilife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garvalio.baseframe.backpressed.BackHandledFragment;
import com.garvalio.baseframe.backpressed.BackHandledInterface;
import com.garvalio.baseframe.okhttp3.HttpCallback;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.swipeback.SwipeBackActivity;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.view.BaseTitle;
import com.garvalio.baseframe.view.BaseToast;
import com.garvalio.xixilife.MyApplication;
import com.garvalio.xixilife.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity基类
 * <p>
 * Subclasses get initView, initTitleView, initData and initEvent called in that order from
 * onCreate. Every HTTP response for this activity comes back through httpCallBack.
 */
public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener, BackHandledInterface,HttpCallback {
    private final String LOG_TAG = BaseActivity.class.getSimpleName();
    /**
     * Set through setSelectedFragment and asked first in isBackPressed; while null, no fragment
     * can take the back press.
     */
    private BackHandledFragment mBackHandledFragment;//用户按下返回键进行的操作
    protected BaseTitle mBaseTitle;//标题导航栏
    /**
     * Created in onCreate before the subclass hooks run, so post must not be called before
     * onCreate.
     */
    private HttpManager mHttpManager;
    /**
     * Created on first show and then reused for later shows.
     */
    private ProgressDialog mProgressDialog;//进度条
    /**
     * Found on first use and cached.
     */
    private View mLoadingView;//加载中图片提示
    private View mEmptyView;//暂无数据图片提示
    private View mNetworkErrorView;//网络错误图片提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {//判断该Activity是否为任务栈的根
            final Intent intent = getIntent();
            final String action = intent.getAction();
            //由启动器再次启动时直接结束，不重复打开
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                Log.w(LOG_TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        // Must come before initView, initData and initEvent, because subclasses may post from
        // them.
        mHttpManager = new HttpManager(this);
        initView();//设置主view
        initTitleView();//设置标题view
        initData();//设置初始数据
        initEvent();//设置Listener
    }

    /**
     * 加载数据
     */
    protected void reloadData() {
    }

    /**
     * 初始化标题布局
     */
    protected void initTitleView() {
        // Layouts without base_title skip this styling, but a subclass that calls mBaseTitle
        // directly needs the view in its layout.
        mBaseTitle = (BaseTitle) findViewById(R.id.base_title);
        if (mBaseTitle != null) {
            mBaseTitle.setTitleColor(R.color.white);
            mBaseTitle.setSideTextColor(R.color.white);
            mBaseTitle.setBgColor(R.color.colorPrimary);
            mBaseTitle.setTitle(R.string.app_name);
            mBaseTitle.setLeftIcon(R.mipmap.fanhui);
            // Both side buttons report to onClick. Only tv_left has a case there, so a subclass
            // has to handle the right button.
            mBaseTitle.setLeftOnClickListener(this);
            mBaseTitle.setRightOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses call super.onClick first, so these ids behave the same on every screen: the
        // left title button goes back, and a tap on the empty or error hint reloads.
        int id = v.getId();
        if (id == R.id.tv_left) {
            this.onBackPressed();//返回
        } else if (id == R.id.tv_title) {//标题导航
        } else if (id == R.id.tv_network_error) {//网络错误图片提示
            this.reloadData();
        } else if (id == R.id.tv_empty) {//暂无数据图片提示
            this.reloadData();
        }
    }

    /**
     * 初始化主view
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 设置Listener
     */
    protected abstract void initEvent();


    protected void post(int requestID, String url, Map<String, String> map) {
        // Shorthand with no files and a timeout value of 10000.
        post(requestID, url, map, null, 10000);
    }

    /**
     * 发送POST请求
     */
    protected void post(int requestID, String url, Map<String, String> map, List<String> files, long timeOut) {
        // A null map is replaced so the token can be added. A non-null map from the caller is
        // changed in place.
        if (map == null) {
            map = new HashMap<>();
        }
        String userAccessToken = SPHelper.getString(this, "userAccessToken");
        // The token is added only when the stored value is non-empty, and it overwrites any
        // "userAccessToken" entry the caller put in.
        if (!TextUtils.isEmpty(userAccessToken)) {
            map.put("userAccessToken", userAccessToken);
        }
        // Clears hints left over from an earlier request. The loading view is not shown here, so
        // callers turn it on themselves.
        showEmptyView(false);
        showNetWorkErrorView(false);
        // The response arrives at httpCallBack with the same requestID, which subclasses use to
        // tell their requests apart.
        mHttpManager.doPOST(requestID, this, url, map, files, timeOut);
    }

    /**
     * httpCallBack返回处理
     */
    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // Runs for every response, success or failure, so subclasses need not close the loading
        // view or dialog themselves.
        showLoadingView(false);
        cancelProgressDialog();
        // These two codes send the user back to login through the application. Any other code,
        // success included, is left to the subclass.
        if (responseCode == HttpManager.ERROR_101 || responseCode == HttpManager.ERROR_102) {//返回登录
            MyApplication.getInstance().backToLogin();
        } else if (responseCode == HttpManager.NETWORK_ERR || responseCode == HttpManager.TIMEOUT || responseCode == HttpManager.SERVER_ERR) {//显示网络错误提示
            showNetWorkErrorView(true);
        }
    }

    /**
     * 显示加载中图片提示
     */
    protected void showLoadingView(boolean isShow) {
        // While the view is null, each call searches again. If the layout lacks the id, the call
        // does nothing.
        if (mLoadingView == null) {
            mLoadingView = findViewById(R.id.ll_loading);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示暂无数据图片提示
     */
    protected void showEmptyView(boolean isShow) {
        if (mEmptyView == null) {
            mEmptyView = findViewById(R.id.ll_empty);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The listener is set on every call, so a tap on the text reaches onClick and calls
            // reloadData.
            View textView = mEmptyView.findViewById(R.id.tv_empty);
            textView.setOnClickListener(this);
        }
    }

    /**
     * 显示网络错误图片提示
     */
    protected void showNetWorkErrorView(boolean isShow) {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = findViewById(R.id.ll_network_error);
        }
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            View textView = mNetworkErrorView.findViewById(R.id.tv_network_error);
            textView.setOnClickListener(this);
        }
    }

    /**
     * 显示进度条
     **/
    protected void showProgressDialog(String message) {
        showProgressDialog(message, true, true);
    }

    /**
     * 取消进度条
     **/
    protected void cancelProgressDialog() {
        // With isShow false, the message and cancelable arguments are ignored.
        showProgressDialog("", false, true);
    }

    /**
     * 弹出进度条
     */
    protected void showProgressDialog(String message, boolean isShow, boolean cancelable) {
        if (isShow) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            // Settings are applied again on every show, so a later call can change the message or
            // cancelability of a dialog already on screen.
            mProgressDialog.setCancelable(cancelable);
            // An empty or null message falls back to R.string.waiting.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.waiting);
            }
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog != null) {
                // The dialog is closed but kept in the field for the next show.
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
            }
        }
    }

    /**
     * 自定义Toast，显示时间短
     */
    protected void showToast(String msg) {
        // A new BaseToast is built for each call.
        new BaseToast(this).showShortToast(msg);
    }

    /**
     * 自定义Toast，显示时间短
     */
    protected void showToast(int msg) {
        new BaseToast(this).showShortToast(msg);
    }

    /**
     * 自定义Toast，显示时间长
     */
    protected void showToastLong(String msg) {
        new BaseToast(this).showLongToast(msg);
    }

    /**
     * 透明化状态栏
     */
    protected void showTransparentStatusBar(boolean transparent) {
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // The whole softInputMode value is compared, so only a window whose mode is exactly
        // SOFT_INPUT_STATE_HIDDEN is skipped.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // A focused view is needed for its window token. With no focus, nothing is hidden.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 设置用户按下返回键进行的操作
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Replaces any fragment set before. Passing null turns off fragment handling.
        this.mBackHandledFragment = selectedFragment;
    }

    /**
     * 用户按下了返回键
     */
    @Override
    public void onBackPressed() {
        // The activity is finished by super only when isBackPressed returns true.
        if (isBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 根据用户按下返回键进行的操作，判断是否finish Activity
     */
    protected boolean isBackPressed() {
        // Returns true only when no fragment took the press and the back stack is empty. For
        // example, with two entries on the stack, the first two presses each pop one entry and the
        // third finishes the activity.
        boolean fragmentBack = false;
        if (mBackHandledFragment != null) {
            fragmentBack = mBackHandledFragment.onBackPressed();//执行用户按下返回键时的操作，判断fragmentBack是否为真
        }
        if (!fragmentBack) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {//判断回退栈中还包含的条目数是否为0
                return true;            // 此时系统按钮要逃离该activity
            } else {
                getSupportFragmentManager().popBackStack();            // 回退栈的栈顶fragment出栈
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, so it is not left attached to a destroyed
        // activity.
        cancelProgressDialog();
        super.onDestroy();
    }
}
