/*
 * Tests the coupon screen's three tabs, and choosing a coupon from the payment screen, checking
 * both the total shown and what the account is charged. The helpers chain: payFor opens the
 * payment screen and waits for its total, pick opens the selection screen from it, scrolls to a
 * coupon, taps it and hands the result back by hand, and tab waits for a fragment's list to fill.
 * finishRuns runs after every test.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.fragment.CouponFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.garvalio.xixilife.OrderSteps.*;
import static com.garvalio.xixilife.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's coupons in three tabs, and a coupon picked at payment. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * JUnit runs this after each test, failed ones included.
     */
    @After
    public void freeMachines() throws Exception {
        finishRuns();
    }

    /** The coupon list of the tab whose fragment has that type, once it shows rows. */
    private static RecyclerView tab(CouponActivity coupons, int type) {
        // Waits until the fragment's list has at least one child view, so callers can search its
        // rows at once.
        TestHost.waitUntil(() -> first(page(coupons, CouponFragment.class, type), RecyclerView.class).getChildCount() > 0);
        return first(page(coupons, CouponFragment.class, type), RecyclerView.class);
    }

    /** The payment screen for a new order of device dId and good dgId. */
    private static DevicePayActivity payFor(String dId, String dgId) {
        Intent intent = new Intent(app(), DevicePayActivity.class).putExtra("device_id", dId).putExtra("good_id", dgId);
        DevicePayActivity pay = TestHost.launch(DevicePayActivity.class, intent);
        // An empty total means the price has not loaded yet, and callers compare against it right
        // away.
        TestHost.waitUntil(() -> ((TextView) pay.findViewById(R.id.tv_total)).length() > 0);
        return pay;
    }

    /** Picks the coupon showing name in the selection screen the payment screen opens; answers the new total. */
    private static String pick(DevicePayActivity pay, String name) {
        pay.findViewById(R.id.tv_coupon).performClick();
        // The payment screen starts the selection for a result, but Robolectric only records that
        // intent, so the test launches the screen itself and later returns its result.
        ShadowActivity.IntentForResult select = shadowOf(pay).getNextStartedActivityForResult();
        CouponActivity coupons = TestHost.launch(CouponActivity.class, select.intent);
        RecyclerView list = tab(coupons, 111);
        // A one-element array, because the lambda may not reassign a local but can bump this
        // counter, moving one position further on each poll.
        int[] row = {0};
        // The user scrolls down the list until the coupon shows.
        TestHost.waitUntil(() -> {
            list.scrollToPosition(row[0]++);
            return find(list, name) != null;
        });
        tap(find(list, name));
        assertTrue(coupons.isFinishing());
        // Passes the selection screen's result code and intent back to the payment screen, as
        // Android would when it closes.
        shadowOf(pay).receiveResult(select.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals(name, ((TextView) pay.findViewById(R.id.tv_coupon)).getText().toString());
        return ((TextView) pay.findViewById(R.id.tv_total)).getText().toString();
    }

    @Test
    public void threeTabsShowUnusedUsedAndExpiredCoupons() throws Exception {
        signIn("13800000000");
        CouponActivity coupons = TestHost.launch(CouponActivity.class, new Intent(app(), CouponActivity.class));
        // 101, 102 and 103 are the fragment types of the unused, used and expired tabs, as the
        // assertions below show.
        RecyclerView unused = tab(coupons, 101);
        assertNotNull(find(unused, "8折券"));
        assertNull(find(unused, "包月洗衣券"));
        coupons.findViewById(R.id.rb_coupon_1).performClick();
        RecyclerView used = tab(coupons, 102);
        assertNotNull(find(used, "立减券"));
        assertNull(find(used, "8折券"));
        coupons.findViewById(R.id.rb_coupon_2).performClick();
        RecyclerView expired = tab(coupons, 103);
        assertNotNull(find(expired, "包月洗衣券"));
        assertNull(find(expired, "8折券"));
    }

    @Test
    public void aPickedCouponLowersTheTotalAndPayOrderTakesIt() throws Exception {
        newUser();
        DevicePayActivity pay = payFor("1001", "1");
        assertEquals("4.00元", ((TextView) pay.findViewById(R.id.tv_total)).getText().toString());
        // Worked example: the 4.00 price minus the new-user coupon gives 3.00.
        assertEquals("3.00元", pick(pay, "新人立减券"));
        pay.findViewById(R.id.rb_pay_app).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitUntil(pay::isFinishing);
        JSONObject account = (JSONObject) api("Account/getAccountInfo");
        // A new user's platform balance shows 50.00 in the payment flow tests, so 50.00 − 3.00 =
        // 47.00 confirms the discounted total was charged; 0.001 absorbs double rounding.
        assertEquals(47.0, account.getDouble("pingtaiAccount"), 0.001);
    }

    @Test
    public void rebateFreeAndOversizedMoneyCouponsEachGiveTheirTotal() throws Exception {
        signIn("13800000000");
        DevicePayActivity pay = payFor("1002", "5");
        assertEquals("1.00元", ((TextView) pay.findViewById(R.id.tv_total)).getText().toString());
        // 1.00 at eight tenths gives 0.80.
        assertEquals("0.80元", pick(pay, "8折券"));
        // Each pick replaces the last coupon, so every total is worked out from 1.00 afresh.
        assertEquals("0.00元", pick(pay, "免费洗衣券"));
        // A money-off coupon larger than the 1.00 price floors the total at 0.00 rather than going
        // negative.
        assertEquals("0.00元", pick(pay, "立减券"));
        // The demo user keeps no unpaid order of this test.
        String id = "" + ((JSONArray) api("Order/getOrderList", "type", "1")).getJSONObject(0).getInt("oId");
        api("Order/cancelOrder", "oId", id);
        api("Order/delOrder", "oId", id);
    }
}
