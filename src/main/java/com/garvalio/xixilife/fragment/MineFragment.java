/*
 * Builds the "mine" profile screen. It shows avatar, names, wallet balance and coupon count, an
 * unread-message icon, and a fixed four-entry menu. UserInfo is first built from the JSON cached
 * under "sp_user_account" so the header fills at once, then getData asks the server for fresh user
 * info and the about-us article. Each reply is written back to preferences only when it differs
 * from the cached copy. Every resume re-queries the unread count to swap the message icon, and a
 * "broadcast_pay_success" broadcast or a successful return from the wallet screen triggers getData
 * again.
 */
package com.garvalio.xixilife.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.picasso.ImageUtil;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.view.CircleImageView;
import com.garvalio.baseframe.view.NoScrollListView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.CouponActivity;
import com.garvalio.xixilife.activity.FAQActivity;
import com.garvalio.xixilife.activity.FeedbackActivity;
import com.garvalio.xixilife.activity.KefuCenterActivity;
import com.garvalio.xixilife.activity.MessageActivity;
import com.garvalio.xixilife.activity.UserDataActivity;
import com.garvalio.xixilife.activity.WalletActivity;
import com.garvalio.xixilife.activity.WebTextActivity;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    private TextView tv_setting;
    private ImageView iv_message;
    private LinearLayout ll_head;
    private CircleImageView iv_head;
    private TextView tv_name;
    private TextView tv_text;
    private LinearLayout ll_wallet;
    private TextView tv_wallet;
    private LinearLayout ll_coupon;
    private TextView tv_coupon;
    private NoScrollListView mListView;

    private UserInfo mUserInfo;
    private List<ItemObj> mMenuList;
    private MyAdapter mAdapter;
    private boolean isRefresh;

    /**
     * Tags routed in httpCallBack. REQUEST_ID_MSG_NO_READ posts to the same unread-total endpoint
     * that OrderFragment uses.
     */
    private final int REQUEST_ID_USER_INFO = 11;
    private final int REQUEST_ID_ABOUT_US = 12;
    private final int REQUEST_ID_MSG_NO_READ = 33;

    /**
     * Only these two request codes are handled in onActivityResult.
     */
    private final int REQUEST_CODE_USER_DATA = 21;
    private final int REQUEST_CODE_WALLET = 23;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        ll_head = (LinearLayout) view.findViewById(R.id.ll_head);
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        ll_wallet = (LinearLayout) view.findViewById(R.id.ll_wallet);
        tv_wallet = (TextView) view.findViewById(R.id.tv_wallet);
        ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
        mListView = (NoScrollListView) view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    protected void initData() {
        mMenuList = new ArrayList<>();
        // Menu order must match the position cases in the item click listener: 0 service center, 1
        // about us, 2 FAQ, 3 feedback.
        mMenuList.add(new ItemObj(R.mipmap.kefu, "客服中心"));
        mMenuList.add(new ItemObj(R.mipmap.guanyuwomen, "关于我们"));
        mMenuList.add(new ItemObj(R.mipmap.changjianwenti, "常见问题"));
        mMenuList.add(new ItemObj(R.mipmap.fankui, "意见反馈"));
        mAdapter = new MyAdapter(mContext, mMenuList);
        mListView.setAdapter(mAdapter);

        // Builds UserInfo from the cached JSON before any network reply, so updateData can fill
        // the header immediately.
        mUserInfo = new UserInfo(JSONTools.parseJSON(SPHelper.getString(mContext, "sp_user_account")));
        updateData();
        getData();
        // Registered against the context and undone in onDestroy. Without that pairing the
        // receiver would outlive the fragment.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("broadcast_pay_success"));
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        tv_setting.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        ll_head.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_coupon.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mRequestIntent = new Intent();
                // Every menu entry starts with request code 0, which onActivityResult ignores, so
                // results from these screens cause no refresh.
                int mRequestCode = 0;
                switch (position) {
                    case 0:
                        // 客服中心
                        mRequestIntent.setClass(mContext, KefuCenterActivity.class);
                        break;
                    case 1:
                        // 关于我们
                        String aboutUsHtml = SPHelper.getString(mContext, "sp_about_us");
                        mRequestIntent.setClass(mContext, WebTextActivity.class);
                        mRequestIntent.putExtra("base_title", getString(R.string.about_us));
                        mRequestIntent.putExtra("Web_html", aboutUsHtml);
                        break;
                    case 2:
                        // 常见问题
                        mRequestIntent.setClass(mContext, FAQActivity.class);
                        break;
                    case 3:
                        // 意见反馈
                        mRequestIntent.setClass(mContext, FeedbackActivity.class);
                        break;
                }
                // An intent gets a component only in the four cases above, so a position outside
                // 0-3 starts nothing.
                if (mRequestIntent.getComponent() != null) {
                    startActivityForResult(mRequestIntent, mRequestCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_DATA:
                    if (data != null) {
                        // Only a non-null UserInfo returned under "item" replaces the current one;
                        // otherwise the header keeps its old values.
                        UserInfo userInfo = (UserInfo) data.getSerializableExtra("item");
                        if (userInfo != null) {
                            mUserInfo = userInfo;
                            updateData();
                        }
                    }
                    break;
                case REQUEST_CODE_WALLET:
                    // Returning OK from the wallet re-fetches user info and the about-us article,
                    // which refreshes the balance shown.
                    getData();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting:
            // The settings text and the header block both open the profile editor with the current
            // UserInfo, and its result comes back under REQUEST_CODE_USER_DATA.
            case R.id.ll_head:
                Intent mUserIntent = new Intent(mContext, UserDataActivity.class);
                mUserIntent.putExtra("item", mUserInfo);
                startActivityForResult(mUserIntent, REQUEST_CODE_USER_DATA);
                break;
            case R.id.iv_message:
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.ll_wallet:
                Intent mWalletIntent = new Intent(mContext, WalletActivity.class);
                mWalletIntent.putExtra("total", mUserInfo.balance);
                startActivityForResult(mWalletIntent, REQUEST_CODE_WALLET);
                break;
            case R.id.ll_coupon:
                startActivity(new Intent(mContext, CouponActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queried on every resume, so the icon reflects messages read in MessageActivity once the
        // user comes back.
        getNoReadMsg();
    }

    private void getNoReadMsg() {
        post(REQUEST_ID_MSG_NO_READ, "http://u.service.example/index.php/Api/Order/noUserReadTotal", null);
    }

    /**
     * Posts two independent requests; their replies may arrive in either order because each is
     * handled under its own id.
     */
    private void getData() {
        post(REQUEST_ID_USER_INFO, "http://u.service.example/index.php/Api/User/getUserInfo", null);
        Map<String, String> params = new HashMap<>();
        // Asks the article endpoint for article "3"; its "aContext" field is cached as the
        // about-us HTML.
        params.put("id", "3");
        post(REQUEST_ID_ABOUT_US, "http://u.service.example/index.php/Api/Sys/sysArticle", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_USER_INFO:
                if (responseCode == HttpManager.SUCCESS) {
                    String cachedUserJson = SPHelper.getString(mContext, "sp_user_account");
                    // Compares raw response strings with the cache, so the header is rebuilt and
                    // the cache rewritten only when the server text changes.
                    if (!cachedUserJson.equals(returnStr)) {
                        JSONObject data = JSONTools.parseJSON(returnStr);
                        mUserInfo = new UserInfo(data);
                        updateData();
                        SPHelper.setString(mContext, "sp_user_account", returnStr);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_ABOUT_US:
                if (responseCode == HttpManager.SUCCESS) {
                    // Only the "aContext" field is cached, not the whole response.
                    String article = JSONTools.getString(returnStr, "aContext");
                    String cachedAboutUs = SPHelper.getString(mContext, "sp_about_us");
                    if (!cachedAboutUs.equals(article)) {
                        SPHelper.setString(mContext, "sp_about_us", article);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_MSG_NO_READ:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONObject data = JSONTools.parseJSON(returnStr);
                    int totalUnread = JSONTools.getInt(data, "noCount");
                    int orderUnread = JSONTools.getInt(data, "noOrderCount");
                    int systemUnread = JSONTools.getInt(data, "noSysCount");
                    // Any positive count among the three switches to the unread icon; all zero, or
                    // missing if getInt yields 0, restores the normal icon.
                    if (totalUnread > 0 || orderUnread > 0 || systemUnread > 0) {
                        iv_message.setImageResource(R.mipmap.weidu);
                    } else {
                        iv_message.setImageResource(R.mipmap.xiaoxi);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<ItemObj> mList;

        MyAdapter(Context context, List<ItemObj> data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mList = data;
        }

        @Override
        public int getCount() {
            // Guards against a null list; the fragment always passes mMenuList.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so the row views are
            // looked up once per inflated row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_mine, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.update(position);
            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_image;
            private TextView tv_text;
            private TextView tv_sub;

            ViewHolder(View itemView) {
                iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
                tv_sub = (TextView) itemView.findViewById(R.id.tv_sub);
            }

            void update(int position) {
                ItemObj item = mList.get(position);
                // ItemObj.id holds the drawable resource here, as set when the menu entries were
                // built.
                iv_image.setImageResource(item.id);
                tv_text.setText(item.name);
            }
        }
    }

    private void updateData() {
        // Skips all header updates when no UserInfo is set, leaving the layout defaults.
        if (mUserInfo != null) {
            ImageUtil.loadUrl(mContext, mUserInfo.headImage, iv_head);
            tv_name.setText(mUserInfo.nickname);
            tv_text.setText(mUserInfo.username);
            // Concatenating an empty string makes the value a String, so setText shows it as text.
            tv_coupon.setText(mUserInfo.coupon + "");
            tv_wallet.setText(NumberUtil.format2(mUserInfo.balance));
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action; the check also filters any other
            // intent that reaches it.
            if ("broadcast_pay_success".equals(intent.getAction())) {
                getData();
            }
        }
    };
}
