/*
 * Exercises the city selection screen and the address and region pickers against the app's own
 * data. The before step grants location and clears the AMap singleton, so each test gets a new
 * client. cityScreen launches the selection screen. rows flattens its adapter into "header|name"
 * strings, so order, letter grouping and filtering can be compared as text. pick works on
 * whichever picker dialog was shown last. It sets each wheel in turn and fires its change
 * listener, so later columns refill before they are searched, and then it confirms.
 */
package com.garvalio.xixilife.city;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvalio.baseframe.picker.PickerTool;
import com.garvalio.baseframe.utils.AMapUtil;
import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.CitySelectActivity;
import com.garvalio.xixilife.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Before
    public void allowLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each test is a fresh start of the app, so its one AMap client is made anew: one left from an earlier test
        // waits on messages of a main looper that has been reset, and never answers.
        Field client = AMapUtil.class.getDeclaredField("mInstance");
        client.setAccessible(true);
        // Null is passed as the target object because the field is static; reflection on an
        // instance field would reject it.
        client.set(null, null);
    }

    private static CitySelectActivity cityScreen() {
        return TestHost.launch(CitySelectActivity.class, FrameHost.intent(CitySelectActivity.class));
    }

    /** Each row as the list draws it: "header|name", the header empty when hidden. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a fresh view with no recycled one, so rows beyond the visible
            // area are read too and scrolling does not matter.
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.tv_initial);
            // A hidden header becomes an empty string, so a second city under the same letter
            // reads like "|宁波市".
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        return rows;
    }

    @Test
    public void citiesAreListedUnderLetterHeaders() {
        ListView list = (ListView) cityScreen().findViewById(R.id.lv_city);
        List<String> rows = rows(list);
        assertEquals("B|北京市", rows.get(0));
        // Index 5 is the first N city. 宁波市 follows at 6 without a header, so only the first row of
        // a letter shows it.
        assertEquals("N|南京市", rows.get(5));
        assertEquals("|宁波市", rows.get(6));
        assertEquals("S|上海市", rows.get(7));
        assertEquals("Z|珠海市", rows.get(rows.size() - 1));
    }

    @Test
    public void sideBarJumpsToALetter() {
        CitySelectActivity screen = cityScreen();
        View bar = screen.findViewById(R.id.sideBar);
        ListView list = (ListView) screen.findViewById(R.id.lv_city);
        // "N" is the 14th of the 27 letters A-Z and #
        float y = bar.getHeight() * 13.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Position 5 is 南京市, the first N row checked above. The wait allows for the list scrolling
        // on a later pass of the looper.
        TestHost.waitUntil(() -> list.getFirstVisiblePosition() == 5);
    }

    /** AMap answers no city here (after some seconds); the row says so and can be tapped to locate again. */
    @Test
    public void aFailedLocationCanBeTriedAgain() {
        CitySelectActivity screen = cityScreen();
        View locate = screen.findViewById(R.id.ll_locate);
        locate.performClick();
        assertEquals("正在定位...", FrameHost.text(screen, R.id.btn_locate));
        // The row stops being clickable while locating, and the wait below requires it to be
        // clickable again.
        assertFalse(locate.isClickable());
        TestHost.waitUntil(() -> {
            // Each poll moves the simulated clock 500 ms forward, so the delayed failure answer
            // eventually comes due.
            FrameHost.idleFor(500);
            return "重新定位".equals(FrameHost.text(screen, R.id.btn_locate)) && locate.isClickable();
        });
    }

    @Test
    public void typingANameFiltersTheList() {
        CitySelectActivity screen = cityScreen();
        ((EditText) screen.findViewById(R.id.et_search)).setText("州");
        ListView list = (ListView) screen.findViewById(R.id.lv_city);
        // Only names containing 州 remain, and each is now the first of its letter, so every row
        // shows its header.
        assertEquals("[G|广州市, H|杭州市, S|苏州市, W|温州市]", rows(list).toString());
    }

    @Test
    public void aTappedCityComesBackToTheHomeTab() {
        MainActivity main = TestHost.login("13800000000", "123456");
        main.findViewById(R.id.tv_city).performClick();
        // The request intent is kept so that the result can be handed back below as the answer to
        // the same request.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        CitySelectActivity screen = TestHost.next(CitySelectActivity.class);
        FrameHost.tap(screen, "杭州市");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("3301", shadowOf(screen).getResultIntent().getStringExtra("CityId"));
        // Robolectric does not pass results between activities by itself, so this delivers the
        // picked city to the main screen by hand.
        shadowOf(main).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("杭州市", FrameHost.text(main, R.id.tv_city));
    }

    /** Picks the shown names column by column (as a user turns each wheel), then confirms. */
    private static void pick(String... names) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup row = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < names.length; i++) {
            NumberPicker wheel = (NumberPicker) row.getChildAt(i);
            int old = wheel.getValue();
            // The index of the wanted name among the wheel's shown values becomes the wheel value.
            int value = Arrays.asList(wheel.getDisplayedValues()).indexOf(names[i]);
            wheel.setValue(value);
            // setValue does not fire the listener, so it is called by hand with the old and new
            // values. This lets the next column refill, for example cities for the chosen
            // province, before that column is searched.
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Posted main-thread work runs here, so the picker's callback has finished before the
        // caller reads what was picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressPickerGoesFromProvinceToCityToArea() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PickerTool tool = new PickerTool();
        tool.initAddress(caller);
        final String[] picked = new String[1];
        // The three wheel positions index the tool's nested lists. For example, o1 selects 江苏省, o2
        // a city within it and o3 an area within that city.
        tool.showAddress(caller, (o1, o2, o3, v) -> picked[0] = tool.getProvinces().get(o1) + " "
                + tool.getCitys().get(o1).get(o2) + " " + tool.getArea().get(o1).get(o2).get(o3));
        pick("江苏省", "苏州市", "姑苏区");
        assertEquals("江苏省 苏州市 姑苏区", picked[0]);
    }

    @Test
    public void regionPickerGivesTheIdsOfProvinceCityAndArea() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PickerTool tool = new PickerTool();
        tool.initRegions(caller);
        final int[] ids = new int[3];
        tool.showRegions(caller, (o1, o2, o3, v) -> {
            ids[0] = tool.getProvinceRegions().get(o1).id;
            ids[1] = tool.getCityRegions().get(o1).get(o2).id;
            ids[2] = tool.getAreaRegions().get(o1).get(o2).get(o3).id;
        });
        pick("广东省", "深圳市", "南山区");
        // The ids nest by prefix: province 44, city 4403 under it and area 440305 under that.
        assertEquals("[44, 4403, 440305]", Arrays.toString(ids));
    }
}
