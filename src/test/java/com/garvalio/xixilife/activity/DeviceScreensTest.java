/*
 * Tests the device screens against the test server: the washer list and the search both lead to a
 * device's detail with the right id, the detail orders only once a program is chosen, and the
 * use-record list loads and pages. Each test signs in first through newUser or signIn, then
 * launches a screen and follows the intent it starts with TestHost.next.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalio.baseframe.pulltorefresh.PullToRefreshListView;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garvalio.xixilife.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device lists, search, the detail screen and the use records. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Opens the washer list for school 1 and waits until the first machine's row shows.
     */
    private static DeviceListActivity washers() {
        // deviceTypeID and schoolID go in as int extras, while the detail screen later gets
        // device_id as a String.
        Intent intent = new Intent(app(), DeviceListActivity.class).putExtra("deviceTypeID", 1)
                .putExtra("device_type_name", "自助洗衣").putExtra("schoolID", 1);
        DeviceListActivity list = TestHost.launch(DeviceListActivity.class, intent);
        TestHost.waitUntil(() -> find(list.getWindow().getDecorView(), "1号洗衣机") != null);
        return list;
    }

    @Test
    public void tappingADeviceInTheListOpensItsDetail() throws Exception {
        newUser();
        DeviceListActivity list = washers();
        // washers() waits only for the first machine, so the second row is awaited separately
        // before tapping it.
        TestHost.waitUntil(() -> find(list.getWindow().getDecorView(), "2号洗衣机") != null);
        tap(find(list.getWindow().getDecorView(), "2号洗衣机"));
        DeviceDetailActivity detail = TestHost.next(DeviceDetailActivity.class);
        assertEquals("1002", detail.getIntent().getStringExtra("device_id"));
        TestHost.waitUntil(() -> find(detail.getWindow().getDecorView(), "单脱水") != null);
    }

    @Test
    public void tappingASearchResultOpensItsDetail() throws Exception {
        newUser();
        HistorySearchActivity search = TestHost.launch(HistorySearchActivity.class, new Intent(app(), HistorySearchActivity.class));
        EditText input = search.findViewById(R.id.et_input);
        input.setText("2号");
        // Simulates the keyboard's search key, which submits the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = TestHost.next(SearchResultActivity.class);
        TestHost.waitUntil(() -> find(results.getWindow().getDecorView(), "2号洗衣机") != null);
        tap(find(results.getWindow().getDecorView(), "2号洗衣机"));
        DeviceDetailActivity detail = TestHost.next(DeviceDetailActivity.class);
        assertEquals("1002", detail.getIntent().getStringExtra("device_id"));
    }

    @Test
    public void detailListsGoodsSelectsTheTappedOneAndOrdersIt() throws Exception {
        newUser();
        Intent intent = new Intent(app(), DeviceDetailActivity.class).putExtra("device_id", "1002");
        DeviceDetailActivity detail = TestHost.launch(DeviceDetailActivity.class, intent);
        View root = detail.getWindow().getDecorView();
        TestHost.waitUntil(() -> find(root, "单脱水") != null);
        assertNotNull(find(root, "标准洗"));
        detail.findViewById(R.id.btn_confirm).performClick();
        // Confirm with no program chosen gives this toast and opens nothing.
        TestHost.waitForToast("请选择操作");

        ListView goods = detail.findViewById(R.id.list_view);
        tapRow(goods, "单脱水");
        // The whole row, not just its label, carries the selected state.
        assertTrue(row(find(goods, "单脱水")).isSelected());
        assertNotNull(find(root, "温馨提示：只脱水不洗涤"));
        detail.findViewById(R.id.btn_confirm).performClick();
        DevicePayActivity pay = TestHost.next(DevicePayActivity.class);
        TestHost.waitUntil(() -> find(pay.getWindow().getDecorView(), "单脱水约10分钟") != null);
        // The payment screen shows the chosen program's name, duration and price.
        assertNotNull(find(pay.getWindow().getDecorView(), "1.00元"));
    }

    /** An empty later page leaves the records already listed, with no empty-list notice. */
    @Test
    public void anEmptyLaterPageOfRecordsKeepsThoseShown() throws Exception {
        newUser();
        // Ten finished runs on machine 1002, paid with payType "3", give the record list ten rows
        // to show.
        for (int i = 0; i < 10; i++) {
            int id = addOrder("1002", 5);
            TestHost.api("Pay/payOrder", "oId", "" + id, "payType", "3");
            TestHost.server().finishDevice(id);
        }
        DeviceRecordActivity records = TestHost.launch(DeviceRecordActivity.class, new Intent(app(), DeviceRecordActivity.class));
        PullToRefreshListView pull = records.findViewById(R.id.refresh_view);
        ListView list = first(pull, ListView.class);
        // ListView.getCount includes header and footer views as well as rows.
        TestHost.waitUntil(() -> list.getCount() > 10);
        // Selecting the last item and idling scrolls the list to its end, where a drag up asks for
        // the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The pull view's last child is the footer whose height tracks the load.
        View footer = pull.getChildAt(pull.getChildCount() - 1);
        // A negative distance drags upward, pulling the footer into view.
        drag(pull, -400);
        assertTrue(footer.getLayoutParams().height > 0);
        // The height going back to 0 marks the end of the load, which the server answers with an
        // empty page.
        TestHost.waitUntil(() -> footer.getLayoutParams().height == 0);
        assertEquals(View.GONE, records.findViewById(R.id.ll_empty).getVisibility());
        assertNotNull(find(list, "2号洗衣机"));
    }

    @Test
    public void useRecordsListTheMachinesUsed() throws Exception {
        signIn("13800000000");
        DeviceListActivity list = washers();
        // The title bar's right button opens the use records.
        list.findViewById(R.id.tv_right).performClick();
        DeviceRecordActivity records = TestHost.next(DeviceRecordActivity.class);
        TestHost.waitUntil(() -> find(records.getWindow().getDecorView(), "1号洗衣机") != null);
        assertNotNull(find(records.getWindow().getDecorView(), "自助洗衣"));
    }
}
