/*
 * Tests how order and system messages drive the unread icon on the order tab's title. A paid order
 * creates an order message, and the test reads it and then each system notice. After the main
 * screen resumes, the title icon switches from the unread mipmap to the plain one. The helpers in
 * OrderSteps create users and orders and find, tap and scroll rows. finishRuns after each test
 * frees the machines the orders started.
 */
package com.garvalio.xixilife.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.fragment.MessageFragment;
import com.garvalio.xixilife.fragment.OrderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.garvalio.xixilife.OrderSteps.*;
import static com.garvalio.xixilife.TestHost.api;
import static org.junit.Assert.assertEquals;

/** Order and system messages: reading them clears the unread mark of the order tab's title. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @After
    public void freeMachines() throws Exception {
        finishRuns();
    }

    /**
     * Returns the right-hand compound drawable's constant state (index 2 of left, top, right,
     * bottom). Comparing constant states by identity tells which mipmap resource is set without
     * comparing pixels.
     */
    private static Drawable.ConstantState icon(TextView title) {
        return title.getCompoundDrawables()[2].getConstantState();
    }

    private static Drawable.ConstantState mipmap(int id) {
        return app().getResources().getDrawable(id, null).getConstantState();
    }

    /** Taps the message row showing title and answers its unread mark. */
    private static View read(RecyclerView list, String title) {
        // Waits for the row to load, then looks it up again rather than holding the result of the
        // first find, since the list may have been rebound between polls.
        TestHost.waitUntil(() -> find(list, title) != null);
        View row = row(find(list, title));
        tap(row);
        return row.findViewById(R.id.iv_image);
    }

    @Test
    public void readingEveryMessageClearsTheUnreadMark() throws Exception {
        newUser();
        // Paying with payType 3 through the API, rather than through screens, is what creates the
        // order message that this test reads.
        api("Pay/payOrder", "oId", "" + addOrder("2001", 9), "payType", "3");
        ActivityController<MainActivity> screen = main();
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_radio2).performClick();
        TestHost.waitUntil(() -> main.findViewById(R.id.tab_order) != null);
        View orderTab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderFragment).findFirst().get().getView();
        TextView title = orderTab.findViewById(R.id.tv_right);
        // The unread mipmap shows once the tab has fetched the message state; the wait covers that
        // request.
        TestHost.waitUntil(() -> icon(title) == mipmap(R.mipmap.weidu));

        tap(title);
        MessageActivity messages = TestHost.next(MessageActivity.class);
        RecyclerView orders = first(page(messages, MessageFragment.class, 6), RecyclerView.class);
        View mark = read(orders, "您的订单已支付成功");
        // The mark is hidden in place once the server records the read, so the same row view is
        // polled instead of searching the list again.
        TestHost.waitUntil(() -> mark.getVisibility() == View.GONE);

        messages.findViewById(R.id.rb_msg_1).performClick();
        RecyclerView system = first(page(messages, MessageFragment.class, 5), RecyclerView.class);
        for (String notice : new String[]{"充值优惠活动", "东区洗衣房维护通知", "欢迎使用校园自助服务"}) {
            View unread = read(system, notice);
            // Each system notice opens the web page titled with that notice.
            assertEquals(notice, TestHost.next(WebTextActivity.class).getIntent().getStringExtra("Web_Title"));
            TestHost.waitUntil(() -> unread.getVisibility() == View.GONE);
        }

        // The title icon is refreshed only when the main screen resumes, so pause and resume are
        // needed after reading before the plain icon can appear.
        screen.pause().resume();
        TestHost.waitUntil(() -> icon(title) == mipmap(R.mipmap.xiaoxi));
    }
}
