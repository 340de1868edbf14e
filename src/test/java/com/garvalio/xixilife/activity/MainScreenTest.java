/*
 * Robolectric tests of the main screen, driven through the app's real screens against the test
 * server that TestHost and FrameHost start. The home, order and Mine tabs are covered, along with
 * the tiles that open device, recharge, FAQ and about pages, double back to exit, the first-start
 * permission request, and swipe-back from the left edge. Most tests begin with home(), which logs
 * in and waits for the home tiles. Tiles and row adapters are reached through FrameHost text taps,
 * and screens they start are picked up with TestHost.next.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.OrderSteps;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.adapter.HomeAdapter;
import com.garvalio.xixilife.bean.DeviceType;
import com.garvalio.xixilife.fragment.HomeFragment;
import com.garvalio.xixilife.fragment.MineFragment;
import com.garvalio.xixilife.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Logs in with the seeded account and waits until the recharge tile is on screen. That tile
     * shows only once the home fragment has drawn its tiles, so callers can tap tiles at once.
     */
    private static MainActivity home() {
        MainActivity main = TestHost.login("13800000000", "123456");
        TestHost.waitUntil(() -> FrameHost.shows(main, "充值"));
        return main;
    }

    @Test
    public void homeShowsBannersAndDeviceTypesFromTheServer() {
        MainActivity main = home();
        // school 1 has two active banners: one dot each
        TestHost.waitUntil(() -> ((LinearLayout) main.findViewById(R.id.ll_dots)).getChildCount() == 2);
        String texts = TestHost.texts(FrameHost.root(main));
        // TestHost.texts joins the visible texts with newlines, so this checks both the tiles
        // present and their order, with the recharge tile last.
        assertTrue(texts, texts.contains("自助洗衣\n自助吹风机\n自助饮水机\n充值"));
        assertFalse(texts, texts.contains("烘干机"));
    }

    @Test
    public void eachTabSwitches() {
        MainActivity main = home();
        main.findViewById(R.id.tab_radio2).performClick();
        // Each wait checks that the new tab's fragment is visible and that the previous one is
        // hidden, so a tab that only adds its fragment without hiding the old one fails.
        TestHost.waitUntil(() -> visible(main, OrderFragment.class) && !visible(main, HomeFragment.class));
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> visible(main, MineFragment.class) && !visible(main, OrderFragment.class));
        main.findViewById(R.id.tab_radio1).performClick();
        TestHost.waitUntil(() -> visible(main, HomeFragment.class) && !visible(main, MineFragment.class));
    }

    /**
     * Answers the visibility of the first attached fragment of the given type. It answers false
     * when no such fragment has been added yet, which lets waitUntil keep polling until the tab's
     * fragment exists.
     */
    private static boolean visible(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isVisible();
            }
        }
        return false;
    }

    /** The washers' list is titled by its type and shows the washer tip on its first row. */
    @Test
    public void aDeviceTypeOpensItsDeviceList() {
        FrameHost.tap(home(), "自助洗衣");
        DeviceListActivity list = TestHost.next(DeviceListActivity.class);
        // Both extras are 1 here: the washer tile's type id and the logged-in user's school id are
        // carried into the list screen's intent.
        assertEquals(1, list.getIntent().getIntExtra("deviceTypeID", 0));
        assertEquals(1, list.getIntent().getIntExtra("schoolID", 0));
        assertEquals("自助洗衣设备", list.mBaseTitle.getTitle().getText().toString());
        // Machines this user has used come first; the tip heads the list of all the type's machines below them.
        RecyclerView rows = OrderSteps.first(list.findViewById(R.id.refresh_view), RecyclerView.class);
        // Each poll scrolls the rows down 100 pixels, because the tip row sits below the user's
        // used machines and only enters the laid-out views once scrolled into reach.
        TestHost.waitUntil(() -> {
            rows.scrollBy(0, 100);
            return FrameHost.shows(list, "温馨提示：使用前请确认设备空闲，放好衣物后再下单");
        });
    }

    /** A coming-soon tile bound to a view that showed a device type opens nothing. */
    @Test
    public void aComingSoonTileInARecycledViewOpensNothing() {
        // A single real tile is given to the adapter, which is then bound at position 1 for both
        // binds.
        List<DeviceType> tiles = new ArrayList<>();
        tiles.add(tile(1, "自助洗衣"));
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication(), tiles);
        List<Integer> opened = new ArrayList<>();
        adapter.setOnViewClickListener((tag, position) -> opened.add(position));
        // One holder is created and bound twice to act out recycling. The first bind gives the
        // view a clickable device type, and the second rebinds it to a tile with id -1; the click
        // afterwards must not reach the listener.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        tiles.set(0, tile(-1, "敬请期待"));
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertTrue(opened.toString(), opened.isEmpty());
    }

    /**
     * Builds a bare DeviceType with only id and name set, enough for the adapter to bind a tile.
     */
    private static DeviceType tile(int id, String name) {
        DeviceType item = new DeviceType(null);
        item.id = id;
        item.name = name;
        return item;
    }

    @Test
    public void theRechargeTileOpensTheTopUpMenu() {
        FrameHost.tap(home(), "充值");
        RechargeMenuActivity menu = TestHost.next(RechargeMenuActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(menu, "话费充值") && FrameHost.shows(menu, "流量充值"));
    }

    @Test
    public void aFaqEntryOpensItsPage() {
        MainActivity main = TestHost.login("13800000000", "123456");
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> FrameHost.shows(main, "常见问题"));
        FrameHost.tap(main, "常见问题");
        FAQActivity faq = TestHost.next(FAQActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(faq, "余额可以退款吗？"));
        FrameHost.tap(faq, "余额可以退款吗？");
        WebTextActivity page = TestHost.next(WebTextActivity.class);
        assertEquals("余额可以退款吗？", FrameHost.text(page, R.id.tv_web_title));
        // The page loads its HTML through loadDataWithBaseURL, so the shadow's last call holds
        // exactly the answer body from the server.
        String html = shadowOf((WebView) page.findViewById(R.id.wv_text)).getLastLoadDataWithBaseURL().data;
        assertEquals("<p>可以，在钱包中申请退款，赠送金额不予退还。</p>", html);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = home();
        // The first back press only shows the exit toast and keeps the activity. The second press,
        // made with no time passing in between, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineTabShowsBalanceCouponsAndAboutUs() {
        // FrameHost.newUser gives a fresh account whose wallet reads 50.00 and which holds one
        // coupon.
        MainActivity main = FrameHost.newUser();
        main.findViewById(R.id.tab_radio3).performClick();
        // Also waits for the about-us text to be stored in preferences. The about page is checked
        // for its Web_html extra, so tapping before the text arrives would open it with nothing to
        // check.
        TestHost.waitUntil(() -> "50.00".equals(FrameHost.text(main, R.id.tv_wallet))
                && !SPHelper.getString(main, "sp_about_us").isEmpty());
        assertEquals("1", FrameHost.text(main, R.id.tv_coupon));
        FrameHost.tap(main, "关于我们");
        WebTextActivity about = TestHost.next(WebTextActivity.class);
        assertEquals("关于我们", about.mBaseTitle.getTitle().getText().toString());
        assertTrue(about.getIntent().getStringExtra("Web_html").contains("客服热线：400-800-0000"));
    }

    @Test
    public void firstStartAsksForThePhoneStateAndGoesOnOnceAllowed() {
        // Launching with the MAIN/LAUNCHER intent makes WelcomeActivity run as on a cold start,
        // which is what sends it to the permission screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        PermissionsActivity ask = TestHost.next(PermissionsActivity.class);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the permission was also
        // granted in the shadow app just before, so any later check agrees with this result.
        ask.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(ask.isFinishing());
        // Pausing and resuming the welcome screen makes it act on the granted permission and go on
        // to the login screen.
        welcome.pause().resume();
        TestHost.next(LoginActivity.class);
    }

    /**
     * Sends a touch down 5 pixels from the left edge, two moves (to half of toX, then to toX) 50
     * ms apart, and an up. It then idles for 500 ms so any closing animation and finish can run.
     * For a 1000-pixel-wide root, a toX of 250 stops at a quarter and 600 passes 60%.
     */
    private static void dragFromLeftEdge(Activity activity, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 300, 0));
        FrameHost.idleFor(500);
    }

    @Test
    public void aDragFromTheLeftEdgeClosesAnInnerScreen() {
        WebTextActivity page = TestHost.launch(WebTextActivity.class,
                FrameHost.intent(WebTextActivity.class).putExtra("Web_html", "<p>内容</p>"));
        int width = FrameHost.root(page).getWidth();
        // A drag to a quarter of the width is too short to close the page; the same gesture to 60%
        // closes it.
        dragFromLeftEdge(page, width / 4f);
        assertFalse(page.isFinishing());
        dragFromLeftEdge(page, width * 0.6f);
        assertTrue(page.isFinishing());
        // the coupon tabs turn swipe-back off
        CouponActivity coupons = TestHost.launch(CouponActivity.class, FrameHost.intent(CouponActivity.class));
        // The same 60% drag that closed the web page leaves the coupon screen open, which only
        // happens when swipe-back is off there.
        dragFromLeftEdge(coupons, width * 0.6f);
        assertFalse(coupons.isFinishing());
    }
}
