/*
 * Confirmation screen shown after a payment. It sets fixed success text and keeps the order ID
 * from the intent that started it. On confirm, it opens the device progress screen with that same
 * ID and closes itself.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.xixilife.R;

/**
 * 支付成功
 */
public class DeviceResultActivity extends BaseActivity {
    private ImageView iv_image;
    private TextView tv_result;
    private TextView tv_tips;
    private Button btn_confirm;

    private int orderID;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_resut);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("支付成功");
        tv_result.setText("支付成功！");
        // Falls back to 0 when the intent carries no order_id extra, and that 0 is then passed on
        // unchanged.
        orderID = getIntent().getIntExtra("order_id",0);
    }

    @Override
    protected void initEvent() {
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                //进入设备进度界面
                Intent mIntent = new Intent(DeviceResultActivity.this, DeviceProgressActivity.class);
                mIntent.putExtra("order_id", orderID);
                startActivity(mIntent);
                // Finishing here keeps this screen out of the back stack once the progress screen
                // is open.
                finish();
                break;
        }
    }
}
