package com.garvalio.xixilife;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the device, order, payment, list and coupon tests share: a fresh user, direct calls to the replacement's
 * endpoints for setting data up, finding and tapping views, and touch gestures.
 */
public class OrderSteps {


    /** Registers a new user with the code the replacement sent, signs in and picks school 1. */
    public static void newUser() throws Exception {
        signIn(TestHost.newUser("123456"));
        TestHost.api("User/selectSchool", "school_id", "1");
    }

    /** Signs in as the login screen does: the token, the user and the school go where the app keeps them. */
    public static void signIn(String phone) throws Exception {
        TestHost.server();
        JSONObject session = (JSONObject) TestHost.api("Login/login", "phone", phone, "password", "123456");
        SPHelper.setString(app(), "userAccessToken", session.getString("userAccessToken"));
        SPHelper.setString(app(), "sp_user_account", session.getString("user"));
        SPHelper.setInt(app(), "sp_school_id", 1);
    }

    /** The machines of the user's paid orders report their runs over, so later tests find them idle. */
    public static void finishRuns() throws Exception {
        JSONArray rows = (JSONArray) TestHost.api("Order/getOrderList", "type", "3");
        for (int i = 0; i < rows.length(); i++) TestHost.server().finishDevice(rows.getJSONObject(i).getInt("oId"));
    }

    /** An unpaid order of device dId, good dgId; answers its id. */
    public static int addOrder(String dId, int dgId) throws Exception {
        return ((JSONObject) TestHost.api("Order/addOrder", "type", "1", "dId", dId, "dgId", "" + dgId)).getInt("oId");
    }

    /** The main screen of a signed-in user who has picked a school (and allows the location it asks for). */
    public static ActivityController<MainActivity> main() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("id", SPHelper.getInt(app(), "sp_school_id", 0));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first visible text view showing text (or containing it), or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a view: the click reaches the nearest view that listens for it, as a finger's tap would. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The row of a list that holds the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row of a ListView that shows the text. */
    public static void tapRow(ListView list, String text) {
        TestHost.waitUntil(() -> find(list, text) != null);
        View row = row(find(list, text));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The view of the screen's fragment of that type whose "type" argument is type. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> kind, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getArguments().getInt("type") == type) return f.getView();
        }
        throw new AssertionError("no " + kind.getSimpleName() + " of type " + type);
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger drag on the view: down, moves by dy in steps, up (dy > 0 pulls down, dy < 0 pulls up). */
    public static void drag(View view, int dy) {
        float x = view.getWidth() / 2f, y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
