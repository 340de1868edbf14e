package com.garvalio.xixilife.activity;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.fragment.HomeFragment;
import com.garvalio.xixilife.fragment.MineFragment;
import com.garvalio.xixilife.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static MainActivity homeLoaded() {
        MainActivity main = TestHost.login("13800000000", "123456");
        TestHost.waitUntil(() -> FrameHost.shows(root(main), "充值"));
        return main;
    }

    @Test
    public void homeShowsBannersAndDeviceTypesFromTheServer() {
        MainActivity main = homeLoaded();
        String texts = TestHost.texts(root(main));
        assertTrue(texts, texts.contains("自助洗衣设备\n自助吹风机\n自助饮水机\n充值"));
        assertFalse(texts, texts.contains("烘干机"));
        // two active banners for school 1: one dot each
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_dots)).getChildCount());
    }

    @Test
    public void eachTabSwitches() {
        MainActivity main = homeLoaded();
        main.findViewById(R.id.tab_radio2).performClick();
        TestHost.waitUntil(() -> visible(main, OrderFragment.class));
        assertFalse(visible(main, HomeFragment.class));
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> visible(main, MineFragment.class));
        assertFalse(visible(main, OrderFragment.class));
        main.findViewById(R.id.tab_radio1).performClick();
        TestHost.waitUntil(() -> visible(main, HomeFragment.class));
    }

    private static boolean visible(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isVisible();
            }
        }
        return false;
    }

    @Test
    public void deviceTypeOpensItsDeviceList() {
        MainActivity main = homeLoaded();
        FrameHost.clickRow(root(main), "自助吹风机");
        DeviceListActivity list = TestHost.next(DeviceListActivity.class);
        assertEquals(2, list.getIntent().getIntExtra("deviceTypeID", 0));
        assertEquals(1, list.getIntent().getIntExtra("schoolID", 0));
    }

    @Test
    public void rechargeTileOpensTheTopUpMenu() {
        MainActivity main = homeLoaded();
        FrameHost.clickRow(root(main), "充值");
        RechargeMenuActivity menu = TestHost.next(RechargeMenuActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(root(menu), "话费充值") && FrameHost.shows(root(menu), "流量充值"));
    }

    @Test
    public void faqEntryOpensItsPage() {
        MainActivity main = TestHost.login("13800000000", "123456");
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> FrameHost.shows(root(main), "常见问题"));
        FrameHost.clickRow(root(main), "常见问题");
        FAQActivity faq = TestHost.next(FAQActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(root(faq), "余额可以退款吗？"));
        FrameHost.clickRow(root(faq), "余额可以退款吗？");
        WebTextActivity page = TestHost.next(WebTextActivity.class);
        assertEquals("余额可以退款吗？", ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
        String html = shadowOf((WebView) page.findViewById(R.id.wv_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("赠送金额不予退还"));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = homeLoaded();
        main.onBackPressed();
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineTabShowsBalanceCouponsAndAboutUs() {
        MainActivity main = FrameHost.newUser();
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> "50.00".contentEquals(((TextView) main.findViewById(R.id.tv_wallet)).getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_coupon)).getText().toString());
        FrameHost.clickRow(root(main), "关于我们");
        WebTextActivity about = TestHost.next(WebTextActivity.class);
        assertEquals("关于我们", about.mBaseTitle.getTitle().getText().toString());
        assertTrue(about.getIntent().getStringExtra("Web_html").contains("客服热线：400-800-0000"));
    }

    @Test
    public void firstStartAsksForThePhoneStateAndGoesOnOnceAllowed() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.android.controller.ActivityController<WelcomeActivity> welcome =
                org.robolectric.Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        PermissionsActivity ask = TestHost.next(PermissionsActivity.class);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ask.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(ask.isFinishing());
        welcome.pause().resume();
        TestHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestHost.next(LoginActivity.class);
    }

    private static void swipe(android.app.Activity activity, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 300, 0));
        FrameHost.idleFor(500);
    }

    @Test
    public void dragFromTheLeftEdgeClosesAnInnerScreen() {
        WebTextActivity page = TestHost.launch(WebTextActivity.class, FrameHost.intent(WebTextActivity.class)
                .putExtra("Web_html", "<p>内容</p>"));
        int width = page.getWindow().getDecorView().getWidth();
        swipe(page, width / 4f);
        assertFalse(page.isFinishing());
        swipe(page, width * 0.6f);
        assertTrue(page.isFinishing());
        CouponActivity coupons = TestHost.launch(CouponActivity.class, FrameHost.intent(CouponActivity.class));
        swipe(coupons, width * 0.6f);
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void webTextShowsTitleAndHtml() {
        WebTextActivity page = TestHost.launch(WebTextActivity.class, FrameHost.intent(WebTextActivity.class)
                .putExtra("Web_Title", "东区洗衣房维护通知").putExtra("Web_html", "<p>本周六上午维护</p><img src=\"a.png\">"));
        assertEquals("东区洗衣房维护通知", ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_web_time).getVisibility());
        String html = shadowOf((WebView) page.findViewById(R.id.wv_text)).getLastLoadDataWithBaseURL().data;
        assertEquals("<p>本周六上午维护</p><img width=100% src=\"a.png\">", html);
    }
}
