/*
 * Common base for the app's fragments. It builds the root view once, sets up a shared title bar,
 * sends POST requests through HttpManager with the stored access token, and shows loading, empty
 * and network-error placeholders. onCreateView runs initView, initTitleView, initData and
 * initEvent in that order, the first time only. Every HTTP reply arrives at httpCallBack, which
 * hides the loading view and progress dialog, sends the user to login on ERROR_101 or ERROR_102,
 * and shows the network-error view on network, timeout or server errors. Subclasses override
 * httpCallBack for their own results and reloadData to retry.
 */
package com.garvalio.xixilife.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalio.baseframe.okhttp3.HttpCallback;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.view.BaseTitle;
import com.garvalio.baseframe.view.BaseToast;
import com.garvalio.xixilife.MyApplication;
import com.garvalio.xixilife.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, HttpCallback {
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected Context mContext;
    protected BaseTitle mBaseTitle;//标题导航栏
    /**
     * Kept across onCreateView calls, so a fragment shown again reuses its view and its init steps
     * do not run a second time.
     */
    private View mRootView;
    private HttpManager mHttpManager;
    private ProgressDialog mProgressDialog;//进度条
    private View mLoadingView;//加载中图片提示
    private View mEmptyView;//暂无数据图片提示
    private View mNetworkErrorView;//网络错误图片提示

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 视图只创建一次，ViewPager重新显示时沿用
        if (mRootView == null) {
            // HttpManager is created before initView and initData, so requests made during setup
            // find it ready.
            mHttpManager = new HttpManager(mContext);
            mRootView = initView(inflater);//设置主view
            // initTitleView must follow initView, because it searches the root view that initView
            // returns.
            initTitleView();//设置标题view
            initData();//设置初始数据
            initEvent();//设置Listener
        }
        return mRootView;
    }

    /**
     * 初始化主view，返回根布局
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置Listener
     */
    protected abstract void initEvent();

    /**
     * 加载数据
     */
    protected void reloadData() {
    }

    /**
     * 初始化标题布局
     */
    private void initTitleView() {
        // A layout without base_title skips this setup. Otherwise the title bar gets white text on
        // the primary color and the app name, and this fragment listens to both side buttons.
        mBaseTitle = (BaseTitle) mRootView.findViewById(R.id.base_title);
        if (mBaseTitle != null) {
            mBaseTitle.setTitleColor(R.color.white);
            mBaseTitle.setSideTextColor(R.color.white);
            mBaseTitle.setBgColor(R.color.colorPrimary);
            mBaseTitle.setTitle(R.string.app_name);
            mBaseTitle.setLeftOnClickListener(this);
            mBaseTitle.setRightOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title's left text goes back, and the two placeholder texts retry through reloadData,
        // which does nothing unless a subclass overrides it.
        if (id == R.id.tv_left) {
            getActivity().onBackPressed();//返回
        } else if (id == R.id.tv_network_error) {//网络错误图片提示
            reloadData();
        } else if (id == R.id.tv_empty) {//暂无数据图片提示
            reloadData();
        }
    }

    /**
     * 发送POST请求
     */
    protected void post(int requestID, String url, Map<String, String> map) {
        // A null map is replaced so the token can be added; a map passed in is changed in place.
        if (map == null) {
            map = new HashMap<>();
        }
        String userAccessToken = SPHelper.getString(mContext, "userAccessToken");
        // The token is sent only when one is stored; after backToLogin empties it, requests go out
        // without it.
        if (!TextUtils.isEmpty(userAccessToken)) {
            map.put("userAccessToken", userAccessToken);
        }
        // Empty and error placeholders left from an earlier attempt are hidden before the new
        // request. The loading view is left for the caller to show.
        showEmptyView(false);
        showNetWorkErrorView(false);
        mHttpManager.doPOST(requestID, this, url, map);
    }

    /**
     * httpCallBack返回处理
     */
    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // Both indicators are hidden for every reply, success or failure, so subclasses that call
        // super need not hide them.
        showLoadingView(false);
        cancelProgressDialog();
        // Codes other than the five checked here cause no UI change in this method.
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
        // Each placeholder is looked up on first use and cached, and a layout without it turns the
        // call into a no-op. mRootView must already be set by onCreateView.
        if (mLoadingView == null) {
            mLoadingView = mRootView.findViewById(R.id.ll_loading);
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
            mEmptyView = mRootView.findViewById(R.id.ll_empty);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The retry listener is set again on every call, so ll_empty must contain a tv_empty.
            mEmptyView.findViewById(R.id.tv_empty).setOnClickListener(this);
        }
    }

    /**
     * 显示网络错误图片提示
     */
    protected void showNetWorkErrorView(boolean isShow) {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = mRootView.findViewById(R.id.ll_network_error);
        }
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The retry listener is set again on every call, so ll_network_error must contain a
            // tv_network_error.
            mNetworkErrorView.findViewById(R.id.tv_network_error).setOnClickListener(this);
        }
    }

    /**
     * 显示进度条
     */
    protected void showProgressDialog(String message) {
        // One dialog is created on first use and then reused. A null or empty message falls back
        // to the waiting string, and a dialog that is already showing only has its message
        // changed.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        if (TextUtils.isEmpty(message)) {
            message = mContext.getString(R.string.waiting);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    protected void cancelProgressDialog() {
        // Does nothing if no dialog was ever created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 自定义Toast，显示时间短
     */
    protected void showToast(String msg) {
        new BaseToast(mContext).showShortToast(msg);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before destruction so it does not outlive the fragment's window.
        cancelProgressDialog();
        super.onDestroy();
    }
}
