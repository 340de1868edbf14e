package com.garvalio.xixilife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvalio.xixilife.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screens-and-frame tests: fresh users, texts on screen, and the clock. */
public class FrameHost {

    /** Registers a fresh user (platform balance 50.00, one coupon) the way the app does, and logs in as it. */
    public static MainActivity newUser() {
        TestHost.server();
        String phone = String.format("139%08d", Math.abs(System.nanoTime()) % 100000000L);
        call("https://u.host.example/index.php/Api/Login/getCode", "phone=" + phone + "&type=");
        String code = TestHost.server().lastCode(phone);
        call("https://u.host.example/index.php/Api/Login/register", "phone=" + phone + "&password=123456&code=" + code);
        return TestHost.login(phone, "123456");
    }

    private static void call(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.replace("https:", "http:")).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                while (in.read() >= 0) {
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The visible view showing exactly this text. */
    public static TextView text(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view shows " + text + " in\n" + TestHost.texts(root), found);
        return found;
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row showing this text: a list's item click, or the view's own click listener. */
    public static void clickRow(View root, String text) {
        View view = text(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Lets the clock run on (animations, delayed messages). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
