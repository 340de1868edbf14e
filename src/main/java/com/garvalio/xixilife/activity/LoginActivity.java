/*
 * Handles phone/password login and two third-party logins, WeChat and QQ, which share one ending.
 * A success response with a non-empty userAccessToken stores the token, the user JSON and
 * uUniversityId, starts MainActivity with that id as extra "id", and finishes this screen. A
 * third-party flow first obtains an openid: QQ through qqLoginListener, WeChat by exchanging the
 * auth code delivered to mWXLoginReceiver. isThirdLogin then saves type and openid in fields and
 * asks the server about them, and its reply leads to BindPhoneActivity or to thirdLogin. The
 * register and forgot-password screens can hand back a phone number that is put into the username
 * field.
 */
package com.garvalio.xixilife.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.okhttp3.OkHttpUtils;
import com.garvalio.baseframe.okhttp3.callback.StringCallback;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.utils.UpdateUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.EditTextUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
    /**
     * Ids passed to post and switched on in httpCallBack; REQUEST_CODE_REGISTER is an activity
     * request code instead, shared by the register and forgot-password screens.
     */
    private final int REQUEST_ID_LOGIN = 1;
    private final int REQUEST_IS_THIRD_LOGIN = 2;
    private final int REQUEST_THIRD_LOGIN = 3;
    private final int REQUEST_CODE_REGISTER = 5;

    private EditText et_username;//账号
    private EditText et_password;//密码
    private ImageView iv_clear_username;//清除用户名
    private ImageView iv_clear_pwd;//清除密码
    private ImageView iv_show_pwd;//显示密码
    private TextView tv_forget_pwd;//忘记密码
    private Button btn_login;//登录
    private Button btn_register;//注册
    private LinearLayout ll_weixin;//微信
    private LinearLayout ll_qq;//QQ

    /**
     * Set by isThirdLogin and read again when its reply arrives, so these fields link the two
     * requests of a third-party login and always hold the values of the latest call.
     */
    private String thirdLoginType;//第三方登录类型
    private String openid;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_login);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
    }

    @Override
    protected void initData()
    {
        showTransparentStatusBar(true);
        // Restores the last phone number that login() sent, so the user need not type it again.
        String sp_username = SPHelper.getString(this, "username");
        if (StringUtil.notEmpty(sp_username))
        {
            EditTextUtil.setText(et_username, sp_username);
        }
        // Registered here and unregistered in onDestroy; the pair must stay matched, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mWXLoginReceiver, new IntentFilter("broadcast_wx_result"));
        //检查更新
        UpdateUtil.checkUpdateSilent(this, ResUtil.getColor(this, R.color.colorPrimary));
    }

    @Override
    protected void initEvent()
    {
        tv_forget_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        EditTextUtil.setClearWatcher(et_username, iv_clear_username);     //监听用户名
        EditTextUtil.setClearWatcher(et_password, iv_clear_pwd);      //监听密码
        EditTextUtil.setPwdWatcher(et_password, iv_show_pwd);    //密码显示监听
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.tv_forget_pwd://忘记密码
                Intent mForgetIntent = new Intent(this, FindPwdActivity.class);
                // Forgot-password reuses REQUEST_CODE_REGISTER, so both screens feed the same
                // phone-prefill branch in onActivityResult.
                startActivityForResult(mForgetIntent, REQUEST_CODE_REGISTER);
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.btn_register://注册
                Intent mRegisterIntent = new Intent(this, RegisterActivity.class);
                startActivityForResult(mRegisterIntent, REQUEST_CODE_REGISTER);
                break;
            case R.id.ll_weixin:
                doWeChatLogin();
                break;
            case R.id.ll_qq:
                qqLogin();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-empty phone extra replaces the username, and the cursor
        // is then moved to the end of the text.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                String phone = data.getStringExtra("phone");
                if (StringUtil.notEmpty(phone))
                {
                    et_username.setText(phone);
                    Editable editable = et_username.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        }
        // Results with request code 11101 go to the Tencent SDK, which reports through
        // qqLoginListener; this check runs independently of the register branch above.
        if (requestCode == 11101)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mWXLoginReceiver);
        super.onDestroy();
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr)
    {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId)
        {
            case REQUEST_ID_LOGIN:
                // Re-enabled on every reply, success or failure, because login() disables it while
                // the request is in flight.
                btn_login.setEnabled(true);
                if (responseCode == HttpManager.SUCCESS)
                {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    String userAccessToken = JSONTools.getString(data, "userAccessToken");
                    // A success reply without a userAccessToken does nothing further: the user
                    // stays on this screen with no message.
                    if (StringUtil.notEmpty(userAccessToken))
                    {
                        SPHelper.setString(this, "userAccessToken", userAccessToken);
                        JSONObject userObj = JSONTools.getJSONObject(data, "user");
                        // The whole user object is stored as a JSON string, and uUniversityId is
                        // also stored as an int and passed to MainActivity, which opens its school
                        // dialog when the value is 0.
                        SPHelper.setString(this, "sp_user_account", userObj.toString());
                        int schoolID = JSONTools.getInt(userObj, "uUniversityId");
                        SPHelper.setInt(this, "sp_school_id", schoolID);
                        Intent mIntent = new Intent(this, MainActivity.class);
                        mIntent.putExtra("id", schoolID);
                        startActivity(mIntent);
                        // Finishing removes this screen from the back stack, so Back in
                        // MainActivity does not return to the login form.
                        finish();
                    }
                }
                else
                {
                    showToast(returnStr);
                }
                break;
            case REQUEST_IS_THIRD_LOGIN:
                if (responseCode == HttpManager.SUCCESS)
                {
                    // When is_first is "1" the user goes to BindPhoneActivity with the saved type
                    // and openid; any other value calls thirdLogin with them directly.
                    String is_first = JSONTools.getString(returnStr, "is_first");
                    if ("1".equals(is_first))
                    {
                        Intent intent = new Intent(this, BindPhoneActivity.class);
                        intent.putExtra("type", thirdLoginType);
                        intent.putExtra("openid", openid);
                        startActivity(intent);
                    }
                    else
                    {
                        thirdLogin(thirdLoginType, openid);
                    }
                }
                else
                {
                    showToast(returnStr);
                }
                break;
            case REQUEST_THIRD_LOGIN:
                // Same success handling as REQUEST_ID_LOGIN: token, user JSON and school id are
                // stored, then MainActivity replaces this screen.
                if (responseCode == HttpManager.SUCCESS)
                {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    String userAccessToken = JSONTools.getString(data, "userAccessToken");
                    if (StringUtil.notEmpty(userAccessToken))
                    {
                        SPHelper.setString(this, "userAccessToken", userAccessToken);
                        JSONObject userObj = JSONTools.getJSONObject(data, "user");
                        SPHelper.setString(this, "sp_user_account", userObj.toString());
                        int schoolID = JSONTools.getInt(userObj, "uUniversityId");
                        SPHelper.setInt(this, "sp_school_id", schoolID);
                        Intent mIntent = new Intent(this, MainActivity.class);
                        mIntent.putExtra("id", schoolID);
                        startActivity(mIntent);
                        finish();
                    }
                }
                else
                {
                    showToast(returnStr);
                }
                break;
        }
    }

    //手机号码登录
    private void login()
    {
        String username = et_username.getText().toString().trim();
        // StringUtil.isPhoneNo and isPassword both gate the request; if either returns false,
        // nothing is sent.
        if (StringUtil.isPhoneNo(this, username))
        {
            String password = et_password.getText().toString().trim();
            if (StringUtil.isPassword(this, password))
            {
                // Stays disabled until httpCallBack handles REQUEST_ID_LOGIN, so a double tap
                // cannot send two logins.
                btn_login.setEnabled(false);
                // Saved before the reply arrives, so even a failed attempt is prefilled on the
                // next visit.
                SPHelper.setString(this, "username", username);
                // The stored push_device_token is sent as channel_id, here and in thirdLogin.
                String channelId = SPHelper.getString(this, "push_device_token");
                Map<String, String> params = new HashMap<>();
                params.put("phone", username);
                params.put("password", password);
                // uType is always "1" here and in thirdLogin.
                params.put("uType", "1");
                params.put("channel_id", channelId);
                post(REQUEST_ID_LOGIN, "https://server.example/index.php/Api/Login/login", params);
                showProgressDialog("");
            }
        }
    }

    //判断是否绑定了第三方
    private void isThirdLogin(String type, String openid)
    {
        // Saved so the REQUEST_IS_THIRD_LOGIN branch can reuse them for BindPhoneActivity or
        // thirdLogin.
        this.thirdLoginType = type;
        this.openid = openid;
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("openid", openid);
        post(REQUEST_IS_THIRD_LOGIN, "http://server.example/index.php/Api/Login/isThirdLogin", params);
        showProgressDialog("");
    }

    //第三方登录
    private void thirdLogin(String type, String openid)
    {
        String channelId = SPHelper.getString(this, "push_device_token");
        Map<String, String> params = new HashMap<>();
        params.put("type", type);//1：微信登陆  2：qq登录
        params.put("openid", openid);
        params.put("uType", "1");
        params.put("channel_id", channelId);
        post(REQUEST_THIRD_LOGIN, "http://server.example/index.php/Api/Login/thirdLogin", params);
        showProgressDialog("");
    }

    //qq登录
    public static Tencent mTencent;
    private void qqLogin()
    {
        // Created once and kept in a static field, so later QQ logins reuse the same instance.
        if (mTencent == null)
        {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        mTencent.login(this, "all", qqLoginListener);
        showProgressDialog("");
    }

    /**
     * Receives the QQ login result, either through the SDK login call or through onActivityResult
     * for request code 11101.
     */
    IUiListener qqLoginListener = new IUiListener()
    {
        @Override
        public void onComplete(Object o)
        {
            // The result is cast to JSONObject; a missing access_token, expires_in or openid key
            // throws JSONException, which is caught and printed, and no request is sent.
            JSONObject jsonObject = (JSONObject) o;
            try
            {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                // All three values must be non-empty before the session is set and isThirdLogin
                // runs with type "2".
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId))
                {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                    isThirdLogin("2", openId);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError)
        {
            showToast(uiError.errorMessage);
        }

        @Override
        public void onCancel()
        {
            showToast("用户取消");
        }
    };

    /**
     * Runs only with an existing valid session that has a non-empty openid, and shows the returned
     * profile JSON as a toast.
     */
    private void getQQInfo()
    {
        if (mTencent != null && mTencent.isSessionValid() && !TextUtils.isEmpty(mTencent.getQQToken().getOpenId()))
        {
            UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new IUiListener()
            {
                @Override
                public void onComplete(Object o)
                {
                    //获取基本信息json
                    JSONObject object = (JSONObject) o;
                    showToast(o.toString());
                }

                @Override
                public void onError(UiError uiError)
                {
                    showToast(uiError.errorMessage);
                }

                @Override
                public void onCancel()
                {
                    showToast("用户取消");
                }
            });
        }
    }

    //微信登录
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_STATE = "xixilife";
    private IWXAPI wxApi;

    private void doWeChatLogin()
    {
        if (wxApi == null)
        {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Without WeChat installed only a toast appears and no progress dialog opens; otherwise an
        // auth request with scope snsapi_userinfo and state xixilife is sent, and in this class
        // only mWXLoginReceiver acts on the outcome, through broadcast_wx_result.
        if (!wxApi.isWXAppInstalled())
        {
            showToast("没有安装微信");
        }
        else
        {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = WEIXIN_SCOPE;
            req.state = WEIXIN_STATE;
            wxApi.sendReq(req);
            showProgressDialog("");
        }
    }

    private BroadcastReceiver mWXLoginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("broadcast_wx_result".equals(intent.getAction()))
            {
                // A missing code extra defaults to -2; only ERR_OK goes on to exchange the auth
                // code, and every other code closes the progress dialog.
                int code = intent.getIntExtra("code", -2);
                switch (code)
                {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED://授权失败
                        showToast("授权失败");
                        cancelProgressDialog();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                        showToast("用户取消");
                        cancelProgressDialog();
                        break;
                    case BaseResp.ErrCode.ERR_OK://成功
                        showToast("授权成功");
                        String authCode = intent.getStringExtra("authCode");
                        getWXAccessToken(authCode);
                        break;
                    default:
                        cancelProgressDialog();
                        break;
                }
            }
        }
    };

    private void getWXAccessToken(final String code)
    {
        // Exchanges the one-time auth code for an access_token and openid at the WeChat OAuth
        // endpoint.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        OkHttpUtils.get().url(url).build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                showToast(e.getMessage());
                cancelProgressDialog();
            }

            @Override
            public void onResponse(String response, int id)
            {
                JSONObject resp = JSONTools.parseJSON(response);
                // The openid continues the shared third-party path as type "1"; a reply with
                // errmsg shows that message, any other body is shown raw, and both close the
                // dialog.
                if (resp.has("access_token"))
                {
                    final String access_token = JSONTools.getString(resp, "access_token");
                    final String openid = JSONTools.getString(resp, "openid");
                    isThirdLogin("1", openid);
                }
                else if (resp.has("errmsg"))
                {
                    String errmsg = JSONTools.getString(resp, "errmsg");
                    cancelProgressDialog();
                    showToast(errmsg);
                }
                else
                {
                    cancelProgressDialog();
                    showToast(response);
                }
            }
        });
    }

    /**
     * Fetches the profile for a token and openid and shows the raw reply when it has a nickname;
     * errmsg and other bodies are handled as in getWXAccessToken.
     */
    private void getWXUserInfo(String token, String openid)
    {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;
        OkHttpUtils.get().url(url).build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                showToast(e.getMessage());
                cancelProgressDialog();
            }

            @Override
            public void onResponse(String response, int id)
            {
                JSONObject resp = JSONTools.parseJSON(response);
                if (resp.has("nickname"))
                {
                    String nickname = JSONTools.getString(resp, "nickname");
                    String headimgurl = JSONTools.getString(resp, "headimgurl");
                    String openid = JSONTools.getString(resp, "openid");
                    String sex = JSONTools.getString(resp, "sex");
                    showToast(response);
                }
                else if (resp.has("errmsg"))
                {
                    String errmsg = JSONTools.getString(resp, "errmsg");
                    cancelProgressDialog();
                    showToast(errmsg);
                }
                else
                {
                    cancelProgressDialog();
                    showToast(response);
                }
            }
        });
    }
}
