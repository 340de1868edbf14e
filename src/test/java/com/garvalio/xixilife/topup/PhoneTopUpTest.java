/*
 * Follows the phone top-up flow: picking a menu entry, typing a number whose first three digits
 * choose a carrier and its goods, ordering, paying, and finding the order in the records. goods
 * opens the menu and taps an entry as a user does. type enters a number one digit at a time, so
 * the text watcher runs on each keystroke. order produces a new user's unpaid 话费30元 order and the
 * screen it leads to. page finds a record tab's fragment by its "type" argument.
 */
package com.garvalio.xixilife.topup;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.RechargeHLAcitvity;
import com.garvalio.xixilife.activity.RechargeMenuActivity;
import com.garvalio.xixilife.activity.RechargePayActivity;
import com.garvalio.xixilife.activity.RechargeRecordListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneTopUpTest {

    /** The goods screen of a top-up menu entry, opened from the menu as the user does. */
    private static RechargePayActivity goods(String entry) {
        RechargeMenuActivity menu = TestHost.launch(RechargeMenuActivity.class,
                FrameHost.intent(RechargeMenuActivity.class).putExtra("schoolID", 1));
        TestHost.waitUntil(() -> FrameHost.shows(menu, entry));
        FrameHost.tap(menu, entry);
        return TestHost.next(RechargePayActivity.class);
    }

    /** Types the number one digit at a time, as a keyboard does. */
    private static void type(RechargePayActivity pay, String number) {
        EditText phone = (EditText) pay.findViewById(R.id.et_phone_re);
        // The field is cleared first so the new number replaces the old one. Each append then
        // fires the watcher once, for example three times for "133".
        phone.setText("");
        for (char c : number.toCharArray()) {
            phone.append(String.valueOf(c));
        }
    }

    @Test
    public void theCarrierOfTheFirstThreeDigitsPicksTheGoods() {
        TestHost.login("13800000000", "123456");
        RechargePayActivity pay = goods("流量充值");
        TestHost.waitUntil(() -> FrameHost.shows(pay, "全国流量1G"));
        type(pay, "133");
        // The carrier label changes as soon as the third digit is in, before the goods reload.
        assertEquals("中国电信", FrameHost.text(pay, R.id.tv_relative5));
        TestHost.waitUntil(() -> FrameHost.shows(pay, "电信流量100M") && !FrameHost.shows(pay, "联通流量100M"));
        // Goods for all carriers stay listed next to the carrier's own.
        assertTrue(FrameHost.shows(pay, "全国流量1G"));
        type(pay, "186");
        assertEquals("中国联通", FrameHost.text(pay, R.id.tv_relative5));
        TestHost.waitUntil(() -> FrameHost.shows(pay, "联通流量100M") && !FrameHost.shows(pay, "电信流量100M"));
    }

    /** A new carrier's goods need a new choice; a prefix of no carrier loads nothing and leaves no loading view. */
    @Test
    public void anotherCarriersGoodsNeedTheirOwnChoice() {
        TestHost.login("13800000000", "123456");
        RechargePayActivity pay = goods("流量充值");
        TestHost.waitUntil(() -> FrameHost.shows(pay, "联通流量100M"));
        FrameHost.tap(pay, "联通流量100M");
        type(pay, "100");
        assertEquals("运营商暂时未知", FrameHost.text(pay, R.id.tv_relative5));
        // An unknown prefix leaves the loading view hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_loading).getVisibility());
        type(pay, "13300000000");
        TestHost.waitUntil(() -> FrameHost.shows(pay, "电信流量100M"));
        pay.findViewById(R.id.btn_confirm_re).performClick();
        // The 联通流量100M choice made earlier no longer counts after the carrier changed, so
        // confirming is refused.
        assertEquals("请选择一个商品进行充值", ShadowToast.getTextOfLatestToast());
    }

    /** A fresh user orders 话费30元 for 13800000000 and lands on its pay screen. */
    private static RechargeHLAcitvity order() {
        FrameHost.newUser();
        RechargePayActivity pay = goods("话费充值");
        TestHost.waitUntil(() -> FrameHost.shows(pay, "话费30元"));
        // Nine digits fail the number check before any goods check runs.
        type(pay, "138000000");
        pay.findViewById(R.id.btn_confirm_re).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(pay, "13800000000");
        pay.findViewById(R.id.btn_confirm_re).performClick();
        // A valid number with no chosen good is refused next.
        assertEquals("请选择一个商品进行充值", ShadowToast.getTextOfLatestToast());
        TestHost.waitUntil(() -> FrameHost.shows(pay, "话费30元"));
        FrameHost.tap(pay, "话费30元");
        // 29.90 is shown once 话费30元 is selected, so waiting on it makes sure the choice took
        // before confirming.
        TestHost.waitUntil(() -> "￥：29.90元".equals(FrameHost.text(pay, R.id.tv_r6_t2)));
        pay.findViewById(R.id.btn_confirm_re).performClick();
        TestHost.waitForToast("下单成功，正在跳转。。。");
        return TestHost.next(RechargeHLAcitvity.class);
    }

    @Test
    public void anOrderedTopUpIsPaidOnItsOwnScreen() {
        RechargeHLAcitvity hl = order();
        String texts = TestHost.texts(FrameHost.root(hl));
        // The message shows every text on the screen when the check fails.
        assertTrue(texts, texts.contains("话费充值\n面值：话费30元") && texts.contains("13800000000") && texts.contains("￥:29.90元"));
        hl.findViewById(R.id.rb_pay_weixin_recharge).performClick();
        hl.findViewById(R.id.btn_confirm_recharge).performClick();
        TestHost.waitForToast("没有安装微信");
    }

    @Test
    public void recordsShowTheUnpaidOrderUnderItsTabs() {
        order();
        RechargeRecordListActivity records = TestHost.launch(RechargeRecordListActivity.class,
                FrameHost.intent(RechargeRecordListActivity.class).putExtra("GoodsType", "4"));
        // The new order must appear on page 0 with its face value and on page 1 as unpaid.
        TestHost.waitUntil(() -> FrameHost.shows(page(records, 0), "面值：话费30元") && FrameHost.shows(page(records, 1), "未支付"));
        FrameHost.view(page(records, 1), "立即支付").performClick();
        RechargeHLAcitvity hl = TestHost.next(RechargeHLAcitvity.class);
        assertEquals("话费30元", hl.getIntent().getStringExtra("goodsPriceName"));
        ((TabLayout) records.findViewById(R.id.recharge_recordlist_tab_layout)).getTabAt(2).select();
        // The null check covers page 2's fragment not existing yet, in which case page returns
        // null.
        TestHost.waitUntil(() -> page(records, 2) != null && FrameHost.shows(page(records, 2), "暂无数据，点击刷新"));
        // The unpaid order is not listed on the third tab.
        assertFalse(FrameHost.shows(page(records, 2), "面值：话费30元"));
    }

    private static View page(RechargeRecordListActivity records, int index) {
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped. getInt gives 0 when "type" is absent, so
            // such a fragment would match index 0.
            if (f.getArguments() != null && f.getArguments().getInt("type") == index) {
                return f.getView();
            }
        }
        // The result is null when no fragment has that type yet.
        return null;
    }
}
