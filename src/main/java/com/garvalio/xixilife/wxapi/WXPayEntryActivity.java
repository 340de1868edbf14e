package com.garvalio.xixilife.wxapi;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调，结果以 "broadcast_wx_result" 广播给支付界面
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected String getAppId() {
        return "YOUR_WX_APP_ID";
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("broadcast_wx_result");
            intent.putExtra("code", String.valueOf(resp.errCode));
            intent.putExtra("msg", TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
