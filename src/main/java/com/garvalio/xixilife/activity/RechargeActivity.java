/*
 * Runs the account top-up screen: it loads a regular list and a service-provider list of recharge
 * amounts from the server, shows one of them in a grid, and lets the user pick an amount and a
 * payment method. initData loads the regular list, getData requests a list, and httpCallBack
 * routes each response by request ID to parseJson, payWeChat or payAlipay. The chosen item is kept
 * in mAmount by updateGive. recharge posts the order, and the server's reply is handed to the
 * WeChat or Alipay SDK. The WeChat result comes back as a broadcast and the Alipay result as a
 * Handler message; on success, both call paySuccess.
 */
package com.garvalio.xixilife.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.view.NoScrollGridView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.PayResult;
import com.garvalio.xixilife.bean.RechargeAmount;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Request code for the ServiceActivity picker; onActivityResult only acts on results carrying
	 * this code.
	 */
	private final int REQUEST_CODE_SERVICE = 90;

	/**
	 * httpCallBack switches on these IDs to route each response, so the four values must stay
	 * distinct.
	 */
	private final int REQUEST_ID_RECHARGE_APP = 80;// 普通充值金额列表
	private final int REQUEST_ID_RECHARGE_SERVICE = 81;// 服务商充值金额列表
	private final int REQUEST_ID_RECHARGE_WXPAY = 82;// 微信支付
	private final int REQUEST_ID_RECHARGE_ALIPAY = 83;// 支付宝支付

	private RadioGroup rg_recharge;// 普通充值 、服务商充值
	private RadioButton rb_recharge_0;// 普通充值
	private RadioButton rb_recharge_1;// 服务商充值
	private LinearLayout ll_service;// 服务商布局
	private TextView tv_service;// 服务商名称
	private NoScrollGridView gv_amount;
	private LinearLayout ll_give;// 赠送布局
	private TextView tv_give;// 赠送金额
	private TextView tv_amount;// 充值金额
	private RadioGroup rg_pay_type;// 微信 、支付宝支付
	private RadioButton rb_pay_weixin;// 微信支付
	private RadioButton rb_pay_alipay;// 支付宝支付
	private Button btn_confirm;// 立即充值

	/**
	 * mList is the list the grid adapter holds; mAppList and mServiceList cache the two server
	 * lists, and their contents are copied into mList when the user switches tabs.
	 */
	private List<RechargeAmount> mList;
	private List<RechargeAmount> mAppList;
	private List<RechargeAmount> mServiceList;
	private MyAdapter mAdapter;
	/**
	 * The amount the user currently has selected, or null when nothing is selected; recharge
	 * refuses to submit while it is null.
	 */
	private RechargeAmount mAmount;

	/**
	 * Starts false, so WeChat is used until the pay-type group reports the Alipay button.
	 */
	private boolean isAliPay;// 微信、支付宝支付方式
	/**
	 * Set by getData; recharge sends it as uaServerId only while the service-provider tab is
	 * checked.
	 */
	private int rechargeID;// 充值方式ID，0为普通充值

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge);

		rg_recharge = (RadioGroup) findViewById(R.id.rg_recharge);
		rb_recharge_0 = (RadioButton) findViewById(R.id.rb_recharge_0);
		rb_recharge_1 = (RadioButton) findViewById(R.id.rb_recharge_1);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		tv_service = (TextView) findViewById(R.id.tv_service);
		gv_amount = (NoScrollGridView) findViewById(R.id.gv_amount);

		ll_give = (LinearLayout) findViewById(R.id.ll_give);
		tv_give = (TextView) findViewById(R.id.tv_give);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type);
		rb_pay_weixin = (RadioButton) findViewById(R.id.rb_pay_weixin);
		rb_pay_alipay = (RadioButton) findViewById(R.id.rb_pay_alipay);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	protected void initData() {
		mBaseTitle.setTitle(R.string.recharge);
		mList = new ArrayList<RechargeAmount>();
		mAppList = new ArrayList<RechargeAmount>();
		mServiceList = new ArrayList<RechargeAmount>();
		mAdapter = new MyAdapter(this, mList);
		gv_amount.setAdapter(mAdapter);

		// WeChat results arrive as a broadcast with this action. The receiver registered here is
		// removed in onDestroy.
		IntentFilter mFilter = new IntentFilter("broadcast_wx_result");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
			registerReceiver(mBroadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, mFilter);
		}

		// An id of 0 selects the regular list, so the screen opens with regular amounts loading.
		getData(0);
	}

	@Override
	protected void initEvent() {
		tv_service.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		rg_recharge.setOnCheckedChangeListener(this);
		rg_pay_type.setOnCheckedChangeListener(this);
		gv_amount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips the tapped cell's selected state; a selected cell becomes
				// mAmount, and a deselected one clears mAmount to null.
				view.setSelected(!view.isSelected());
				if (view.isSelected()) {
					updateGive(mList.get(position));
				} else {
					updateGive(null);
				}
			}
		});
	}

	/**
	 * Records the selection and updates the price text; a null item shows a zero price and hides
	 * the bonus row. The bonus row is shown only when the item has non-empty giveContent.
	 */
	private void updateGive(RechargeAmount item) {
		mAmount = item;
		tv_amount.setText("￥" + NumberUtil.format2(item != null ? item.payment : 0.0));
		if (item != null && StringUtil.notEmpty(item.giveContent)) {
			tv_give.setText(item.giveContent);
			ll_give.setVisibility(View.VISIBLE);
		} else {
			ll_give.setVisibility(View.GONE);
		}
	}

	/**
	 * A positive id asks for that service provider's amounts and sends the id as uaServerId; 0 or
	 * a negative id asks for the regular list without parameters.
	 */
	private void getData(int id) {
		rechargeID = id;
		if (id > 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uaServerId", id + "");
			post(REQUEST_ID_RECHARGE_SERVICE, "http://api.example/index.php/Api/Account/getServerMoneyList", params);
		} else {
			post(REQUEST_ID_RECHARGE_APP, "http://api.example/index.php/Api/Account/getMoneyList", null);
		}
	}

	/**
	 * On any non-success response the returned string is shown as a toast, so the server's error
	 * text reaches the user directly.
	 */
	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		super.httpCallBack(requestId, responseCode, returnStr);
		switch (requestId) {
		case REQUEST_ID_RECHARGE_APP:
			if (responseCode == HttpManager.SUCCESS) {
				parseJson(mAppList, returnStr);
			} else {
				showToast(returnStr);
			}
			break;
		case REQUEST_ID_RECHARGE_SERVICE:
			if (responseCode == HttpManager.SUCCESS) {
				parseJson(mServiceList, returnStr);
			} else {
				showToast(returnStr);
			}
			break;
		case REQUEST_ID_RECHARGE_WXPAY:
			if (responseCode == HttpManager.SUCCESS) {
				payWeChat(returnStr);
			} else {
				showToast(returnStr);
			}
			break;
		case REQUEST_ID_RECHARGE_ALIPAY:
			if (responseCode == HttpManager.SUCCESS) {
				payAlipay(returnStr);
			} else {
				showToast(returnStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Refills the given cache from a JSON array, then copies it into mList and refreshes the grid.
	 * The list passed in must be a cache and not mList itself: mList.clear() would empty it before
	 * the copy.
	 */
	private void parseJson(List<RechargeAmount> list, String returnStr) {
		list.clear();
		JSONArray data = JSONTools.parseArray(returnStr);
		for (int i = 0; i < data.length(); i++) {
			list.add(new RechargeAmount(JSONTools.getJSONObject(data, i)));
		}
		// The most recently loaded list becomes the displayed one.
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns a provider name and id. The name is always shown, but only a positive
		// id clears the old selection and reloads the amounts.
		if (requestCode == REQUEST_CODE_SERVICE && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			int id = data.getIntExtra("id", 0);
			tv_service.setText(name);
			if (id > 0) {
				updateGive(null);
				getData(id);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_confirm:
			recharge();
			break;
		case R.id.tv_service:
			Intent mIntent = new Intent(this, ServiceActivity.class);
			mIntent.putExtra("type", 121);
			startActivityForResult(mIntent, REQUEST_CODE_SERVICE);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns RESULT_OK to the calling screen and closes this one; both payment paths end here on
	 * success.
	 */
	private void paySuccess() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Both radio groups register this listener, so checkedId alone tells a pay-type change from a
	 * tab change.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// 微信支付方式
		case R.id.rb_pay_weixin:
			isAliPay = false;
			break;
		// 支付宝支付方式
		case R.id.rb_pay_alipay:
			isAliPay = true;
			break;
		// 普通充值
		case R.id.rb_recharge_0:
			// The tab switch refills the grid from the cached list and clears the selection, so an
			// amount picked from the other list cannot be submitted.
			ll_service.setVisibility(View.GONE);
			mList.clear();
			if (mAppList != null) {
				mList.addAll(mAppList);
			}
			mAdapter.notifyDataSetChanged();
			updateGive(null);
			break;
		// 服务商充值
		case R.id.rb_recharge_1:
			ll_service.setVisibility(View.VISIBLE);
			mList.clear();
			if (mServiceList != null) {
				mList.addAll(mServiceList);
			}
			mAdapter.notifyDataSetChanged();
			updateGive(null);
			break;

		default:
			break;
		}
	}

	/**
	 * 微信支付结果广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Dismisses the dialog that payWeChat left open. Code "0" means success and finishes the
		// screen. Codes "-1" and "-2" get fixed messages, and any other code keeps the broadcast's
		// own msg extra.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast_wx_result".equals(action)) {
				cancelProgressDialog();
				String code = intent.getStringExtra("code");
				String msg = intent.getStringExtra("msg");
				if (!TextUtils.isEmpty(code)) {
					if ("0".equals(code)) {
						msg = "充值成功";
						paySuccess();
					} else if (code.equalsIgnoreCase("-1")) {
						msg = "支付失败";
					} else if (code.equalsIgnoreCase("-2")) {
						msg = "用户取消了支付";
					}
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Validates the selection and posts the order. An item with id 0 counts as no selection, and a
	 * zero money or payment value is rejected. The server's reply reaches payWeChat or payAlipay
	 * through httpCallBack.
	 */
	private void recharge() {
		if (mAmount == null || mAmount.id == 0) {
			// 请选择充值金额
			showToast(R.string.hint_select_recharge_amount);
			return;
		}
		if (mAmount.money == 0 || mAmount.payment == 0) {
			showToast(R.string.hint_recharge_0);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// If a provider was loaded earlier but the regular tab is now checked, 0 is sent instead
		// of rechargeID.
		params.put("uaServerId", (rb_recharge_1.isChecked() ? rechargeID : 0) + "");// 充值方式ID，普通充值为0
		params.put("money", NumberUtil.format0(mAmount.money));// 充值金额
		params.put("payMoney", NumberUtil.format0(mAmount.payment));// 实际支付金额
		params.put("urmId", mAmount.id + "");// 充值设置ID
		if (isAliPay) {
			// 支付宝支付
			post(REQUEST_ID_RECHARGE_ALIPAY, "https://api.example/index.php/Api/Pay/rAlipayPay", params);
		} else {
			// 微信支付
			post(REQUEST_ID_RECHARGE_WXPAY, "https://api.example/index.php/Api/Pay/rWeixinPay", params);
		}
	}

	/**
	 * 微信支付
	 */
	private IWXAPI wxApi;

	/**
	 * Reads the signed order fields from the server reply into a PayReq and hands it to the WeChat
	 * app. The progress dialog stays up until the result broadcast arrives.
	 */
	public void payWeChat(String jsonStr) {
		String appid = JSONTools.getString(jsonStr, "appid");
		String mchid = JSONTools.getString(jsonStr, "partnerid");
		String prepay_id = JSONTools.getString(jsonStr, "prepayid");
		String nonce_str = JSONTools.getString(jsonStr, "noncestr");
		String timeStamp = JSONTools.getString(jsonStr, "timestamp");
		String sign = JSONTools.getString(jsonStr, "sign");

		// The API object is created once, with the appid from the first reply; registerApp runs on
		// every call.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, appid);
		}
		wxApi.registerApp(appid);
		// Returns before any dialog is shown, so nothing is left to dismiss.
		if (!wxApi.isWXAppInstalled()) {
			showToast("没有安装微信");
			return;
		}
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = mchid;
		req.prepayId = prepay_id;
		req.nonceStr = nonce_str;
		req.timeStamp = timeStamp;
		req.sign = sign;
		// Fixed package value that the WeChat SDK expects for app payments.
		req.packageValue = "Sign=WXPay";
		wxApi.sendReq(req);
		showProgressDialog("");
	}

	/**
	 * 支付宝支付
	 */
	private static final int ALIPAY_PAY_FLAG = 5;

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
	 * goes to handler, which processes it on the main thread.
	 */
	public void payAlipay(String jsonStr) {
		final String payInfo = JSONTools.getString(jsonStr, "alipayStr");

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = ALIPAY_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
		showProgressDialog("");
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case ALIPAY_PAY_FLAG:
				cancelProgressDialog();
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Only status "9000" counts as success; every other status shows the failure
				// toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("充值成功");
					paySuccess();
				} else {
					showToast("支付失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the activity's own mList reference rather than a copy. For that reason mList is
	 * cleared and refilled, never reassigned, and notifyDataSetChanged then redraws the grid.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<RechargeAmount> mList;

		MyAdapter(Context context, List<RechargeAmount> data) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			this.mList = data;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable IDs, so the position serves as the ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell and the ViewHolder stored in its tag; only new cells are
			// inflated.
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_recharge, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			viewHolder.update(position);
			return convertView;
		}

		private class ViewHolder {
			TextView tv_amount;// 充值金额
			TextView tv_give;// 赠送金额

			ViewHolder(View itemView) {
				tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
				tv_give = (TextView) itemView.findViewById(R.id.tv_give);
			}

			/**
			 * Reads the item from the adapter's list at the given position and shows its money
			 * value in the cell's amount text.
			 */
			void update(int position) {
				RechargeAmount item = mList.get(position);
				tv_amount.setText("充" + NumberUtil.format0(item.money) + "元");
			}
		}
	}
}
