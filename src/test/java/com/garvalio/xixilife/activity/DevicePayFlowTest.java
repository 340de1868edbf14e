/*
 * Runs the app end to end against the test server: register with a code the server issued, log in,
 * choose a school, pick a washer and program, pay from the platform balance, follow the run until
 * the server ends it, then check the order list, wallet balance and wallet record. Two shorter
 * tests start at the payment screen and check that a 0.00 provider balance, and payment services
 * that cannot complete, each leave a toast and keep the screen open. Each screen is taken from the
 * intent the last one started, via TestHost.next, and finishRuns runs after every test.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.fragment.OrderListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.garvalio.xixilife.OrderSteps.*;
import static com.garvalio.xixilife.TestHost.freshPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's way from registering to a paid and finished run, and a short balance. */
@RunWith(RobolectricTestRunner.class)
public class DevicePayFlowTest {

    @After
    public void freeMachines() throws Exception {
        // JUnit runs this after each test, failed ones included.
        finishRuns();
    }

    /**
     * Reads the text of the TextView with that id under root; it throws if the id is absent or
     * names another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserPaysFromPlatformBalanceFollowsTheRunAndSeesOrderBalanceAndRecord() throws Exception {
        TestHost.server();
        String phone = freshPhone();
        RegisterActivity register = TestHost.launch(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
        ((EditText) register.findViewById(R.id.et_username)).setText(phone);
        register.findViewById(R.id.btn_code).performClick();
        // The code exists only once the server has handled the send request, so the test waits for
        // it before filling the field.
        TestHost.waitUntil(() -> TestHost.server().lastCode(phone) != null);
        ((EditText) register.findViewById(R.id.et_code)).setText(TestHost.server().lastCode(phone));
        ((EditText) register.findViewById(R.id.et_password)).setText("123456");
        register.findViewById(R.id.btn_register).performClick();
        TestHost.waitUntil(register::isFinishing);

        LoginActivity login = TestHost.launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestHost.waitUntil(login::isFinishing);
        // Granted before MainActivity is built, so the screen starts with location permission
        // already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        MainActivity main = mainScreen.get();

        // No school yet: the dialog leads to the province / city / school list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "您还没有选择学校"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Robolectric does not run the started activity, so the test launches it from the recorded
        // intent and later feeds the result back.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Pausing the main screen while the school list covers it, and resuming only after
        // receiveResult, keeps Android's order of onActivityResult before onResume.
        mainScreen.pause();
        SelectSchoolActivity schools = TestHost.launch(SelectSchoolActivity.class, pick.intent);
        ListView schoolList = first(schools.findViewById(R.id.refresh_view), ListView.class);
        // Province, city and school are tapped in turn in the same list, each tap bringing up the
        // next level.
        tapRow(schoolList, "广东省");
        tapRow(schoolList, "广州市");
        tapRow(schoolList, "南方理工大学");
        assertTrue(schools.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        mainScreen.resume();
        TestHost.waitForToast("选择学校成功");
        AlertDialog chosen = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(find(chosen.getWindow().getDecorView(), "南方理工大学"));
        chosen.findViewById(R.id.btn_confirm).performClick();

        View home = main.getWindow().getDecorView();
        TestHost.waitUntil(() -> find(home, "自助洗衣") != null);
        tap(find(home, "自助洗衣"));
        DeviceListActivity devices = TestHost.next(DeviceListActivity.class);
        TestHost.waitUntil(() -> find(devices.getWindow().getDecorView(), "东区1号楼一层/1号洗衣机") != null);
        tap(find(devices.getWindow().getDecorView(), "标准洗"));

        DevicePayActivity pay = TestHost.next(DevicePayActivity.class);
        // A new user's platform balance is 50.00, shown in this payment method's label.
        TestHost.waitUntil(() -> find(pay.getWindow().getDecorView(), "平台余额支付（余额 50.00元）") != null);
        assertEquals("4.00元", text(pay.getWindow().getDecorView(), R.id.tv_total));
        pay.findViewById(R.id.rb_pay_app).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        DeviceResultActivity result = TestHost.next(DeviceResultActivity.class);
        // 0 is the default if the extra is missing; the id is then used to end the run on the
        // server.
        int orderId = result.getIntent().getIntExtra("order_id", 0);
        result.findViewById(R.id.btn_confirm).performClick();
        DeviceProgressActivity progress = TestHost.next(DeviceProgressActivity.class);
        TestHost.waitUntil(() -> find(progress.getWindow().getDecorView(), "运行中，预计还需40分钟") != null);
        assertNotNull(find(progress.getWindow().getDecorView(), "支付方式：平台余额"));
        // Ends the run on the server side; the progress screen only learns of it on its next poll.
        TestHost.server().finishDevice(orderId);
        // The screen asks for the machine's state once a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestHost.waitUntil(progress::isFinishing);

        main.findViewById(R.id.tab_radio2).performClick();
        TestHost.waitUntil(() -> find(main.getWindow().getDecorView(), "我的订单") != null);
        // The order list fragment of type 0 is the one that must show the finished run.
        RecyclerView orders = first(page(main, OrderListFragment.class, 0), RecyclerView.class);
        TestHost.waitUntil(() -> find(orders, "标准洗约40分钟") != null);
        assertNotNull(find(orders, "已完成"));

        main.findViewById(R.id.tab_radio3).performClick();
        // Worked example: 50.00 − 4.00 = 46.00 on the profile tab, again in the wallet, and the
        // record shows −4.0.
        TestHost.waitUntil(() -> "46.00".equals(text(main.getWindow().getDecorView(), R.id.tv_wallet)));
        main.findViewById(R.id.ll_wallet).performClick();
        WalletActivity wallet = TestHost.next(WalletActivity.class);
        TestHost.waitUntil(() -> "46.00".equals(text(wallet.getWindow().getDecorView(), R.id.tv_app)));
        wallet.findViewById(R.id.tv_right).performClick();
        WalletDetailActivity records = TestHost.next(WalletDetailActivity.class);
        TestHost.waitUntil(() -> find(records.getWindow().getDecorView(), "支付订单 标准洗") != null);
        assertNotNull(find(records.getWindow().getDecorView(), "-4.0元"));
    }

    @Test
    public void shortProviderBalanceShowsTheServersMessage() throws Exception {
        newUser();
        Intent intent = new Intent(app(), DevicePayActivity.class).putExtra("device_id", "1001").putExtra("good_id", "1");
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, intent);
        // No payment radio is clicked here, so confirm uses the default choice, the provider
        // balance of 0.00.
        TestHost.waitUntil(() -> find(pay.getWindow().getDecorView(), "服务商余额支付（余额 0.00元）") != null);
        pay.findViewById(R.id.btn_confirm).performClick();
        // The toast carries the server's message text.
        TestHost.waitForToast("服务商余额不足，请先充值");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paymentServicesThatCannotCompleteSayWhy() throws Exception {
        newUser();
        Intent intent = new Intent(app(), DevicePayActivity.class).putExtra("device_id", "2001").putExtra("good_id", "9");
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, intent);
        TestHost.waitUntil(() -> find(pay.getWindow().getDecorView(), "平台余额支付（余额 50.00元）") != null);
        pay.findViewById(R.id.rb_pay_weixin).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // Robolectric has no WeChat app installed, so the WeChat path stops at this toast.
        TestHost.waitForToast("没有安装微信");
        pay.findViewById(R.id.rb_pay_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // The Alipay choice ends with the payment-failed toast, and the screen stays open for
        // another try.
        TestHost.waitForToast("支付失败");
        assertFalse(pay.isFinishing());
    }
}
