/*
 * Shows one order, passed in the intent under "item", and offers the actions its state allows:
 * pay, start the device, cancel or delete. updateData redraws the text block and the button row
 * from the Order's fields. onClick reads the same payState and state values to choose which
 * request to post. httpCallBack handles each reply by request id. Detail replies refresh the Order
 * in place. Successful run, cancel and delete replies set isRefresh, which onBackPressed returns
 * to the caller as a RESULT_OK extra.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.NumberUtil;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * There are four distinct ids, one per endpoint, so httpCallBack can route each reply. Giving
	 * two of them the same value would send both replies to the same branch.
	 */
	private final int REQUEST_ORDER_DELETE = 0x21;
	private final int REQUEST_ORDER_CANCEL = 0x20;
	private final int REQUEST_ORDER_RUN = 0x1F;
	private final int REQUEST_ORDER_DETAIL = 0x1E;

	private TextView tv_name, tv_state, tv_device;
	private TextView tv_text, tv_amount, tv_content;
	private Button btn_cancel, btn_confirm;
	private LinearLayout ll_btn;

	/**
	 * The Order on screen; each detail reply changes it in place through parseJson rather than
	 * replacing it.
	 */
	private Order item;
	/**
	 * Set once any run, cancel or delete succeeds and never cleared, so the caller learns that it
	 * must reload.
	 */
	private boolean isRefresh;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_device = (TextView) findViewById(R.id.tv_good);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
	}

	@Override
	protected void initData() {
		mBaseTitle.setTitle(R.string.order_detail);
		item = (Order) getIntent().getSerializableExtra("item");
		// A missing order, or one with id 0, closes the screen at once; the return keeps
		// updateData from running on a null item.
		if (item == null || item.id == 0) {
			finish();
			return;
		}
		updateData();
	}

	@Override
	protected void initEvent() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		if (isRefresh) {
			Intent data = new Intent();
			data.putExtra("isRefresh", isRefresh);
			// A result is set only when something changed; otherwise this method sets none.
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btn_confirm:
				// Unpaid orders (payState 0) open the payment screen, and paid orders in state 1
				// start the device. Any other combination does nothing.
				if (item.payState == 0) {
					Intent mIntent = new Intent(this, DevicePayActivity.class);
					mIntent.putExtra("item", item);
					startActivityForResult(mIntent, 0);
				} else if (item.payState == 1 && item.state == 1) {
					orderRun("" + item.id);
				}
				break;
			case R.id.btn_cancel:
				// && binds tighter than ||, so this means payState 0, or payState 1 with state 1.
				// These are the two cases where updateData labels this button as cancel. Example:
				// payState 1 with state 3 fails this test and reaches the delete branch through
				// state == 3.
				if (item.payState == 0 || item.payState == 1 && item.state == 1) {
					orderCancel("" + item.id);
				} else if (item.payState == 2 ||
						item.payState == 3 || item.state == 3) {
					orderDelete("" + item.id);
				}
				break;
		}
	}

	private void orderDetail(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("oId", id);
		post(REQUEST_ORDER_DETAIL, "http://api.service.example/index.php/Api/Order/getOrderDetail", params);
	}

	private void orderDelete(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("oId", id);
		post(REQUEST_ORDER_DELETE, "http://api.service.example/index.php/Api/Order/delOrder", params);
		showProgressDialog("");
	}

	private void orderCancel(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("oId", id);
		post(REQUEST_ORDER_CANCEL, "http://api.service.example/index.php/Api/Order/cancelOrder", params);
		showProgressDialog("");
	}

	private void orderRun(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("oId", id);
		post(REQUEST_ORDER_RUN, "http://api.service.example/index.php/Api/Order/runDevice", params);
		showProgressDialog("");
	}

	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		super.httpCallBack(requestId, responseCode, returnStr);
		switch (requestId) {
			case REQUEST_ORDER_DETAIL:
				if (responseCode == HttpManager.SUCCESS) {
					JSONObject data = JSONTools.parseJSON(returnStr);
					// The existing Order is updated from the reply, then updateData redraws the
					// text and buttons for its new state.
					item.parseJson(data);
					updateData();
				} else {
					showToast(returnStr);
				}
				break;
			case REQUEST_ORDER_RUN:
				if (responseCode == HttpManager.SUCCESS) {
					showToast(returnStr);
					isRefresh = true;
					// After a successful start, a detail request is posted, the progress screen is
					// opened with the current item, and onBackPressed then closes this screen.
					// isRefresh is set first so that closing returns RESULT_OK.
					orderDetail("" + item.id);
					Intent mIntent = new Intent(this, DeviceProgressActivity.class);
					mIntent.putExtra("item", item);
					startActivityForResult(mIntent, 0);
					onBackPressed();
				} else {
					showToast(returnStr);
				}
				break;
			case REQUEST_ORDER_CANCEL:
				if (responseCode == HttpManager.SUCCESS) {
					showToast(returnStr);
					isRefresh = true;
					// Cancel keeps the screen open and reloads the order, so the button row
					// follows the server's new state.
					orderDetail("" + item.id);
				} else {
					showToast(returnStr);
				}
				break;
			case REQUEST_ORDER_DELETE:
				if (responseCode == HttpManager.SUCCESS) {
					showToast(returnStr);
					isRefresh = true;
					// A deleted order can no longer be shown, so the screen closes and reports
					// isRefresh to the caller.
					onBackPressed();
				} else {
					showToast(returnStr);
				}
				break;
		}
	}

	private void updateData() {
		if (item == null) {
			return;
		}
		tv_name.setText(item.name);
		tv_state.setText(item.msg);
		tv_device.setText(item.deviceName);
		tv_text.setText(item.name + "约" + item.runTime + "分钟");
		// The amount is shown inside tv_content instead, so this view stays hidden.
		tv_amount.setVisibility(View.GONE);
		StringBuilder stringBuilder = new StringBuilder();
		// Types 2, 4 and 5 show item.payment under the paid-amount label. Types 0 and 1, and any
		// other type, show item.amount under the order-amount label.
		switch (item.type) {
			case 0:
				stringBuilder.append("订单金额：").append(NumberUtil.format2(item.amount));
				break;
			case 1:
				stringBuilder.append("订单金额：").append(NumberUtil.format2(item.amount));
				break;
			case 2:
				stringBuilder.append("支付金额：").append(NumberUtil.format2(item.payment));
				break;
			case 4:
				stringBuilder.append("支付金额：").append(NumberUtil.format2(item.payment));
				break;
			case 5:
				stringBuilder.append("支付金额：").append(NumberUtil.format2(item.payment));
				break;
			default:
				stringBuilder.append("订单金额：").append(NumberUtil.format2(item.amount));
				break;
		}
		stringBuilder.append("元");
		// Codes 1, 2, 3 and 10 each add one payment-method line; any other code adds none.
		switch (item.payWay) {
			case 1:
				stringBuilder.append("\n支付方式：支付宝");
				break;
			case 2:
				stringBuilder.append("\n支付方式：微信");
				break;
			case 3:
				stringBuilder.append("\n支付方式：平台余额");
				break;
			case 10:
				stringBuilder.append("\n支付方式：服务商余额");
				break;
		}
		// Times are held in seconds. Multiplying by 1000L keeps the product in long arithmetic
		// even if the field is an int, so 1,500,000,000 s becomes 1,500,000,000,000 ms instead of
		// overflowing. Values of zero or less skip the line.
		if (item.addTime > 0) {
			stringBuilder.append("\n").append("下单时间：")
					.append(TimeUtil.format(item.addTime * 1000L, "yyyy.MM.dd HH:mm"));
		}
		if (item.payTime > 0) {
			stringBuilder.append("\n").append("开始时间：")
					.append(TimeUtil.format(item.payTime * 1000L, "yyyy.MM.dd HH:mm"));
		}
		if (item.endTime > 0) {
			stringBuilder.append("\n").append("结束时间：")
					.append(TimeUtil.format(item.endTime * 1000L, "yyyy.MM.dd HH:mm"));
		}
		stringBuilder.append("\n订单编号：" + item.orderNumber);
		tv_content.setText(stringBuilder.toString());

		// The row is hidden first, and only the cases below show it again. payState 1 with state 2
		// or any unlisted state, and any payState outside 0 to 3, leave it hidden.
		ll_btn.setVisibility(View.GONE);
		switch (item.payState) {
			case 0:
				ll_btn.setVisibility(View.VISIBLE);
				btn_cancel.setText("取消订单");
				btn_cancel.setVisibility(View.VISIBLE);
				btn_confirm.setText("立即支付");
				btn_confirm.setVisibility(View.VISIBLE);
				break;
			case 1:
				// Each case that shows the row also sets the visibility of both buttons, because
				// an earlier redraw may have hidden btn_confirm.
				switch (item.state) {
					case 1:
						ll_btn.setVisibility(View.VISIBLE);
						btn_cancel.setText("取消订单");
						btn_cancel.setVisibility(View.VISIBLE);
						btn_confirm.setText("启动设备");
						btn_confirm.setVisibility(View.VISIBLE);
						break;
					case 2:
						ll_btn.setVisibility(View.GONE);
						break;
					case 3:
						ll_btn.setVisibility(View.VISIBLE);
						btn_cancel.setText("删除订单");
						btn_cancel.setVisibility(View.VISIBLE);
						btn_confirm.setVisibility(View.GONE);
						break;
				}
				break;
			case 2:
			case 3:
				ll_btn.setVisibility(View.VISIBLE);
				btn_cancel.setText("删除订单");
				btn_cancel.setVisibility(View.VISIBLE);
				btn_confirm.setVisibility(View.GONE);
				break;
		}
	}
}
