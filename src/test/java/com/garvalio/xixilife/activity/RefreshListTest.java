/*
 * Tests list screens backed by the pull-to-refresh views. The order list fills from the server,
 * reloads its first page on a pull down and appends page 2 on a pull up. A tapped FAQ row opens
 * its web page. OrderSteps supplies the user and order setup, the drag gesture and row lookups.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.garvalio.baseframe.pulltorefresh.PullToRefreshRecyclerView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.fragment.OrderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garvalio.xixilife.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** List screens fill from the server, reload on a pull down, load page 2 on a pull up, open a tapped row. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListTest {

    @Test
    public void orderListReloadsOnPullDownAndLoadsPageTwoOnPullUp() throws Exception {
        newUser();
        // Eleven orders are one more than a page, so the first load must stop at 10 rows.
        for (int i = 0; i < 11; i++) {
            addOrder("1002", 5);
        }
        MainActivity main = main().get();
        main.findViewById(R.id.tab_radio2).performClick();
        TestHost.waitUntil(() -> main.findViewById(R.id.tab_order) != null);
        PullToRefreshRecyclerView pull = first(page(main, OrderListFragment.class, 0), PullToRefreshRecyclerView.class);
        RecyclerView list = first(pull, RecyclerView.class);
        TestHost.waitUntil(() -> find(list, "单脱水") != null);
        assertEquals(10, list.getAdapter().getItemCount());

        // Adds a twelfth order after the list has loaded; it stays off the screen until a reload
        // fetches page 1 again.
        addOrder("1002", 4);
        assertNull(find(list, "标准洗"));
        drag(pull, 400);
        TestHost.waitUntil(() -> find(list, "标准洗") != null);
        // After the reload, page 1 holds the newest order and still only 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());

        // The list is scrolled to its last row and laid out before the upward drag, since a pull
        // up loads more only from the end of the list.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, -400);
        // Page 2 adds the remaining 2 of the 12 orders, giving 12 rows.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void tappingTheFirstQuestionOpensIt() throws Exception {
        newUser();
        FAQActivity faq = TestHost.launch(FAQActivity.class, new Intent(app(), FAQActivity.class));
        ListView list = first(faq.findViewById(R.id.refresh_view), ListView.class);
        tapRow(list, "如何使用洗衣机？");
        // The tap is checked by the intent it starts: WebTextActivity, titled with the question
        // and carrying HTML.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebTextActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("如何使用洗衣机？", opened.getStringExtra("Web_Title"));
        assertNotNull(opened.getStringExtra("Web_html"));
    }
}
