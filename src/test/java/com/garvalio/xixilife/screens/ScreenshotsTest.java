package com.garvalio.xixilife.screens;

import android.content.Intent;
import android.os.Looper;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Screenshots of the main screens, written to target/screen-*.png to be looked at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ScreenshotsTest {

    @Test
    public void loginMainDevicePayAndWallet() throws Exception {
        TestHost.server();
        TestHost.screenshot(Robolectric.buildActivity(LoginActivity.class).setup().get(), "screen-login");
        MainActivity main = TestHost.login("13800000000", "123456");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home);
        TestHost.waitUntil(() -> home.getAdapter().getItemCount() > 1 && imagesLoaded(home));
        TestHost.screenshot(main, "screen-main");
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, FrameHost.intent(DevicePayActivity.class)
                .putExtra("device_id", "1002").putExtra("good_id", "5"));
        TestHost.waitUntil(() -> !"0.00元".equals(FrameHost.text(pay, R.id.tv_total)));
        TestHost.screenshot(pay, "screen-device-pay");
        WalletActivity wallet = TestHost.launch(WalletActivity.class, new Intent());
        TestHost.waitUntil(() -> !"0.00".equals(FrameHost.text(wallet, R.id.tv_total)));
        TestHost.screenshot(wallet, "screen-wallet");
    }

    /** Picasso hands its results over after a delay on its own thread, so the clock moves on while waiting. */
    private static boolean imagesLoaded(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return allImages(view);
    }

    private static boolean allImages(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!allImages(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
