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

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screens-and-frame tests: fresh users, what a screen shows, taps on rows, the clock. */
public class FrameHost {

    /** Registers a fresh user (platform balance 50.00, one coupon) as the register screen does, and logs in. */
    public static MainActivity newUser() {
        return TestHost.login(TestHost.newUser("123456"), "123456");
    }

    public static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shows(Activity activity, String text) {
        return find(root(activity), text) != null;
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The visible view showing exactly this text. */
    public static TextView view(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view shows " + text + " in\n" + TestHost.texts(root), found);
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row showing this text: the list's item click, or the row's own click listener. */
    public static void tap(Activity activity, String text) {
        View view = view(root(activity), text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /** Lets the clock run on (animations, delayed messages). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
