/*
 * Tests the order tab's lists and the order detail and progress screens against the test server.
 * Orders are created, paid, cancelled and finished through API calls and the server's
 * finishDevice, and the screens are then opened and checked. orderTab selects a list by index on
 * the order tab and waits for rows, and detail() opens the detail screen with an Order built from
 * the server's own detail JSON. Running machines are freed after every test by finishRuns.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.bean.Order;
import com.garvalio.xixilife.fragment.OrderListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static com.garvalio.xixilife.OrderSteps.*;
import static com.garvalio.xixilife.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order tab's lists and the order detail screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest {

    @After
    public void freeMachines() throws Exception {
        finishRuns();
    }

    /** The order tab of the main screen, showing the list of tab index tab. */
    private static RecyclerView orderTab(MainActivity main, int tab) {
        // The TabLayout exists only after the order fragment is created, so the test waits for it
        // before selecting a tab.
        main.findViewById(R.id.tab_radio2).performClick();
        TestHost.waitUntil(() -> main.findViewById(R.id.tab_order) != null);
        TabLayout tabs = main.findViewById(R.id.tab_order);
        tabs.getTabAt(tab).select();
        // Waits for at least one row in the chosen page's RecyclerView, then looks the list up
        // again so the returned view is the current one.
        TestHost.waitUntil(() -> first(page(main, OrderListFragment.class, tab), RecyclerView.class).getChildCount() > 0);
        return first(page(main, OrderListFragment.class, tab), RecyclerView.class);
    }

    @Test
    public void cancellingAnUnpaidOrderChangesItsState() throws Exception {
        newUser();
        OrderDetailActivity detail = detail(addOrder("1001", 1));
        TextView state = detail.findViewById(R.id.tv_state);
        TextView cancel = detail.findViewById(R.id.btn_cancel);
        assertEquals("待支付", state.getText().toString());
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        TestHost.waitForToast("订单已取消");
        TestHost.waitUntil(() -> "已取消".equals(state.getText().toString()));
        assertEquals("删除订单", cancel.getText().toString());
    }

    /** The detail screen of an order, opened as the order list opens it. */
    private static OrderDetailActivity detail(int id) {
        // The screen receives the whole Order as its "item" extra, so the Order is built from the
        // server's detail response to match what a list row would pass.
        Order order = new Order((JSONObject) api("Order/getOrderDetail", "oId", "" + id));
        return TestHost.launch(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("item", order));
    }

    /** A finished paid order's detail offers delete, and its button deletes it. */
    @Test
    public void aFinishedOrdersDetailDeletesIt() throws Exception {
        newUser();
        int id = addOrder("1002", 5);
        api("Pay/payOrder", "oId", "" + id, "payType", "3");
        // finishDevice makes the server treat the paid order's run as done, putting it in the
        // finished state that offers delete.
        TestHost.server().finishDevice(id);
        OrderDetailActivity detail = detail(id);
        TextView delete = detail.findViewById(R.id.btn_cancel);
        assertEquals("删除订单", delete.getText().toString());
        assertTrue(delete.isShown());
        delete.performClick();
        TestHost.waitForToast("删除成功");
    }

    /** A progress screen closed while its machine runs asks the server no more. */
    @Test
    public void aClosedProgressScreenStopsPolling() throws Exception {
        newUser();
        int id = addOrder("1001", 1);
        api("Pay/payOrder", "oId", "" + id, "payType", "3");
        ActivityController<DeviceProgressActivity> progress = Robolectric.buildActivity(DeviceProgressActivity.class,
                new Intent(app(), DeviceProgressActivity.class).putExtra("order_id", id)).setup();
        View loading = progress.get().findViewById(R.id.ll_loading);
        // Waits until the running text is shown and the loading view has gone, so at least one
        // status request has completed before the screen is destroyed.
        TestHost.waitUntil(() -> find(progress.get().getWindow().getDecorView(), "运行中，预计还需") != null
                && loading.getVisibility() == View.GONE);
        progress.pause().stop().destroy();
        // Advancing the main looper by a minute runs any delayed status poll still queued. The
        // loading view staying GONE shows that no request touched the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void deletingACancelledOrderRemovesItFromTheList() throws Exception {
        newUser();
        addOrder("1002", 5);
        // Of the two orders, only the cancelled one shows a delete button, so the first delete
        // button found belongs to it and the other order must stay listed.
        api("Order/cancelOrder", "oId", "" + addOrder("1001", 1));
        RecyclerView list = orderTab(main().get(), 0);
        TestHost.waitUntil(() -> find(list, "已取消") != null);
        tap(find(list, "删除订单"));
        TestHost.waitForToast("删除成功");
        TestHost.waitUntil(() -> find(list, "已取消") == null);
        assertNotNull(find(list, "单脱水"));
    }

    @Test
    public void eachTabListsOnlyItsKindOfOrder() throws Exception {
        newUser();
        addOrder("1002", 5);
        int paid = addOrder("1001", 1);
        api("Pay/payOrder", "oId", "" + paid, "payType", "3");
        TestHost.server().finishDevice(paid);
        MainActivity main = main().get();
        // Tab 1 lists the unpaid order and tab 3 the finished one. Each list is checked for its
        // own order and against the other's.
        RecyclerView unpaid = orderTab(main, 1);
        TestHost.waitUntil(() -> find(unpaid, "单脱水") != null);
        assertNull(find(unpaid, "标准洗"));
        RecyclerView done = orderTab(main, 3);
        TestHost.waitUntil(() -> find(done, "标准洗") != null);
        assertNull(find(done, "单脱水"));
        assertNotNull(find(done, "已完成"));
    }

    @Test
    public void tappingAnUnpaidOrdersPayButtonOpensPaymentForIt() throws Exception {
        newUser();
        addOrder("1002", 5);
        RecyclerView list = orderTab(main().get(), 0);
        TestHost.waitUntil(() -> find(list, "立即支付") != null);
        tap(find(list, "立即支付"));
        DevicePayActivity pay = TestHost.next(DevicePayActivity.class);
        View root = pay.getWindow().getDecorView();
        TestHost.waitUntil(() -> find(root, "平台余额支付（余额 50.00元）") != null);
        assertNotNull(find(root, "单脱水约10分钟"));
    }

    @Test
    public void followingARunningOrderToItsEndTurnsToTheFinishedTab() throws Exception {
        newUser();
        int id = addOrder("1001", 1);
        api("Pay/payOrder", "oId", "" + id, "payType", "3");
        MainActivity main = main().get();
        RecyclerView list = orderTab(main, 0);
        TestHost.waitUntil(() -> find(list, "运行中") != null);
        tap(find(list, "运行中"));
        // The running row starts the progress screen for a result, and the request is kept so the
        // result can be delivered back to main by hand.
        ShadowActivity.IntentForResult follow = shadowOf(main).getNextStartedActivityForResult();
        DeviceProgressActivity progress = TestHost.next(DeviceProgressActivity.class);
        TestHost.waitUntil(() -> find(progress.getWindow().getDecorView(), "运行中，预计还需") != null);
        TestHost.server().finishDevice(id);
        // After the server finishes the device, a minute of looper time lets the screen's poll see
        // the end and finish with its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestHost.waitUntil(progress::isFinishing);
        shadowOf(main).receiveResult(follow.intent, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
        // The forwarded result makes the main screen's pager show item 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_fragment)).getCurrentItem());
    }
}
