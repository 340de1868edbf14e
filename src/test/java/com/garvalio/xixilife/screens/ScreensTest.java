/*
 * Checks that every activity in the manifest can be built with a layout, and writes screenshots of
 * four screens. The inflation test logs in and reads the activities from the package manager. It
 * builds each one with extras covering what they read. Every failure goes into a list, so one run
 * reports all broken screens instead of stopping at the first. The screenshot test waits for
 * images and loaded totals before each capture, and imagesLoaded moves the clock forward while
 * polling.
 */
package com.garvalio.xixilife.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.DevicePayActivity;
import com.garvalio.xixilife.activity.LoginActivity;
import com.garvalio.xixilife.activity.MainActivity;
import com.garvalio.xixilife.activity.WalletActivity;
import com.garvalio.xixilife.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The screens without a view of their own: the permission request and the WeChat callbacks. */
    private static final List<String> NO_VIEW = Arrays.asList("PermissionsActivity", "WXEntryActivity", "WXPayEntryActivity");

    /** Every extra the screens' initData read, ids from the seed; "item" is an order except for the user's data. */
    private static Intent extras(String screen) {
        Order order = new Order(null);
        order.id = 1001;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
        // The name is matched on its end because screen is the full class name from the manifest.
        if (!screen.endsWith(".UserDataActivity")) {
            intent.putExtra("item", order);
        }
        // Some keys are set in both spellings (schoolID and school_id, GoodsType and goodsType),
        // so each screen finds the one it reads.
        return intent.putExtra("order_id", 1001).putExtra("device_id", "1001")
                .putExtra("schoolID", 1).putExtra("school_id", 1).putExtra("deviceTypeID", 1).putExtra("device_type_name", "自助洗衣")
                .putExtra("telserviceCateId", "4").putExtra("telserviceCateName", "话费充值").putExtra("GoodsType", "4")
                .putExtra("goodsType", "4").putExtra("goodsID", "1").putExtra("orderID", "1").putExtra("goodsPrice", "9.98")
                .putExtra("goodsPriceName", "话费10元").putExtra("goodsNorms", "10").putExtra("phoneStr", "13800000000")
                .putExtra("keyword", "洗衣").putExtra("type", 121).putExtra("Web_Title", "标题").putExtra("Web_html", "<p>内容</p>")
                .putExtra("tip", "请允许").putExtra("permissions", new String[]{"android.permission.CAMERA"});
    }

    @Test
    public void everyScreenOfTheManifestInflates() throws Exception {
        TestHost.login("13800000000", "123456");
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : screens) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                Activity screen = Robolectric.buildActivity(type, extras(info.name)).setup().get();
                // android.R.id.content is the frame that setContentView fills, so zero children
                // means the screen set no layout.
                if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0
                        && !NO_VIEW.contains(type.getSimpleName())) {
                    failed.add(info.name + ": no content view");
                }
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // The message joins all failures one per line, so a failing run lists every broken screen.
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // This keeps the test from passing when the package manager returns few or no activities.
        assertTrue(screens.length >= 40);
    }

    /** Screenshots of the login, home, device pay and wallet screens, written to target/screen-*.png to be looked at. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void screenshots() throws Exception {
        TestHost.server();
        TestHost.screenshot(Robolectric.buildActivity(LoginActivity.class).setup().get(), "screen-login");
        MainActivity main = TestHost.login("13800000000", "123456");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home);
        // This waits until the home list has more than one item and every image view in it has a
        // picture.
        TestHost.waitUntil(() -> home.getAdapter().getItemCount() > 1 && imagesLoaded(home));
        FrameHost.idleFor(500); // Picasso fades the pictures in
        TestHost.screenshot(main, "screen-main");
        FrameHost.newUser();
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, FrameHost.intent(DevicePayActivity.class)
                .putExtra("device_id", "1002").putExtra("good_id", "5"));
        // Any total other than 0.00元 means the order answer has arrived.
        TestHost.waitUntil(() -> !"0.00元".equals(FrameHost.text(pay, R.id.tv_total)));
        TestHost.screenshot(pay, "screen-device-pay");
        WalletActivity wallet = TestHost.launch(WalletActivity.class, new Intent());
        // The wallet is treated as loaded once its total is no longer 0.00.
        TestHost.waitUntil(() -> !"0.00".equals(FrameHost.text(wallet, R.id.tv_total)));
        TestHost.screenshot(wallet, "screen-wallet");
    }

    /** Picasso hands its results over after a delay on its own thread, so the clock moves on while waiting. */
    private static boolean imagesLoaded(View view) {
        // Each poll moves the clock 100 ms, and waitUntil keeps calling until all images are in.
        FrameHost.idleFor(100);
        return allImages(view);
    }

    private static boolean allImages(View view) {
        if (view instanceof ImageView) {
            // An image view counts as loaded if it has either a drawable or a background.
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        // A view that is not a group skips the loop and counts as done. A group is done only if
        // every child is, so an empty group returns true.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!allImages(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }
}
