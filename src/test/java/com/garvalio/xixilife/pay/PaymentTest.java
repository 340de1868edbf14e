/*
 * Covers paying for a washer program and the screens around it. These include the WeChat and
 * Alipay outcomes on the pay screen and the WeChat callback finishing an open pay screen. They
 * also include opening a device's detail from a scanned QR image and the two-date range picker.
 * payScreen gives each pay test a new user and waits until the order total has loaded, so later
 * clicks act on a screen with its order in place.
 */
package com.garvalio.xixilife.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garvalio.baseframe.picker.PickerTool;
import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.DeviceDetailActivity;
import com.garvalio.xixilife.activity.DevicePayActivity;
import com.garvalio.xixilife.activity.DeviceResultActivity;
import com.garvalio.xixilife.activity.DeviceScanActivity;
import com.garvalio.xixilife.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** A fresh user's pay screen for program 单脱水 (1.00) of washer 1002, with the order created. */
    private static DevicePayActivity payScreen() {
        FrameHost.newUser();
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, FrameHost.intent(DevicePayActivity.class)
                .putExtra("device_id", "1002").putExtra("good_id", "5"));
        // This blocks until the order answer has filled in the total.
        TestHost.waitUntil(() -> "1.00元".equals(FrameHost.text(pay, R.id.tv_total)));
        return pay;
    }

    @Test
    public void weChatPayWithoutWeChatSaysSo() {
        DevicePayActivity pay = payScreen();
        pay.findViewById(R.id.rb_pay_weixin).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitForToast("没有安装微信");
        // A payment that cannot start leaves the pay screen open instead of finishing it.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void alipayAnswersAFailure() {
        DevicePayActivity pay = payScreen();
        pay.findViewById(R.id.rb_pay_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitForToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatsAnswerReachesTheOpenPayScreen() throws Exception {
        DevicePayActivity pay = payScreen();
        PayResp resp = new PayResp();
        // 0 is the success code, ERR_OK, in the WeChat SDK's response.
        resp.errCode = 0;
        // The callback screen is built with an intent shaped like WeChat's reply. It finishes at
        // once, and its answer reaches the pay screen that is still open.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, TestHost.fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        assertTrue(entry.isFinishing());
        TestHost.waitForToast("支付成功");
        // On success the open pay screen finishes and the result screen is started.
        assertTrue(pay.isFinishing());
        TestHost.next(DeviceResultActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningADevicesCodeOpensItsDetail() throws Exception {
        TestHost.login("13800000000", "123456");
        // The device id in the code's query is what the detail screen must receive as its extra.
        BitMatrix matrix = new QRCodeWriter().encode("http://api.example/qr?device_id=1002", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Each set bit of the matrix becomes a black pixel and each clear bit a white one.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("device", ".png");
        ImageIO.write(image, "png", png);
        // The PNG is handed to the scan screen as the intent's data URI.
        TestHost.launch(DeviceScanActivity.class, FrameHost.intent(DeviceScanActivity.class).setData(Uri.fromFile(png)));
        DeviceDetailActivity detail = TestHost.next(DeviceDetailActivity.class);
        assertEquals("1002", detail.getIntent().getStringExtra("device_id"));
        TestHost.waitUntil(() -> FrameHost.shows(detail, "2号洗衣机"));
    }

    @Test
    public void twoDatePickerReportsStartAndEnd() {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Calendar start = Calendar.getInstance();
        // The start is 31 January, so turning the month to February forces the day down. Since
        // 2024 is a leap year, the start becomes 29 February.
        start.set(2024, Calendar.JANUARY, 31);
        final Date[] picked = new Date[2];
        PickerTool.showYMDRange(caller, start, null, (from, to, v) -> {
            picked[0] = from;
            picked[1] = to;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the start row: year, month, day wheels with their labels; turn the month to February
        LinearLayout startRow = (LinearLayout) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        NumberPicker month = (NumberPicker) startRow.getChildAt(2);
        // Month wheel values start at 1, so 2 is February. setValue does not fire the listener,
        // hence the call below.
        month.setValue(2);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals("2024-02-29", day.format(picked[0]));
        // The end was passed as null and comes back as today.
        assertEquals(day.format(new Date()), day.format(picked[1]));
    }
}
