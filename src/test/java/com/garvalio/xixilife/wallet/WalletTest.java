/*
 * Robolectric tests that walk a fresh user through the wallet: its balances, the recharge lists, a
 * refund of the platform balance and the list of provider balances. Each test starts from
 * wallet(), or from recharge() built on it, so every screen begins with its balances already
 * shown. Values that load after a screen opens are awaited with TestHost.waitUntil or waitForToast
 * rather than read at once. A screen opened for a result is finished by hand: the test peeks the
 * started intent first, takes the new activity with TestHost.next, then hands the activity's
 * result code and intent back to the caller with receiveResult.
 */
package com.garvalio.xixilife.wallet;

import android.content.Intent;
import android.widget.EditText;

import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.MainActivity;
import com.garvalio.xixilife.activity.RechargeActivity;
import com.garvalio.xixilife.activity.RefundActivity;
import com.garvalio.xixilife.activity.ServiceActivity;
import com.garvalio.xixilife.activity.ServiceBalanceActivity;
import com.garvalio.xixilife.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A fresh user's wallet, opened from the Mine tab, with the server's balances shown. */
    private static WalletActivity wallet() {
        MainActivity main = FrameHost.newUser();
        main.findViewById(R.id.tab_radio3).performClick();
        // The Mine tab fills in the total only after the account answer arrives, so the wallet row
        // is tapped only once the new user's 50.00 is shown.
        TestHost.waitUntil(() -> "50.00".equals(FrameHost.text(main, R.id.tv_wallet)));
        main.findViewById(R.id.ll_wallet).performClick();
        WalletActivity wallet = TestHost.next(WalletActivity.class);
        // tv_app holds the platform part of the money; the refund test later sees it drop to 0.00.
        // Waiting here means every caller gets a wallet whose balances are already loaded.
        TestHost.waitUntil(() -> "50.00".equals(FrameHost.text(wallet, R.id.tv_app)));
        return wallet;
    }

    @Test
    public void walletShowsTheBalances() {
        WalletActivity wallet = wallet();
        // The total is the platform's 50.00 plus the providers' 0.00 checked on the next line.
        assertEquals("50.00", FrameHost.text(wallet, R.id.tv_total));
        assertEquals("0.00", FrameHost.text(wallet, R.id.tv_service));
    }

    /** The recharge screen, opened from the wallet, with the platform's amounts shown. */
    private static RechargeActivity recharge() {
        wallet().findViewById(R.id.btn_recharge).performClick();
        RechargeActivity recharge = TestHost.next(RechargeActivity.class);
        // The amount grid fills in after the screen opens, so the test waits for one entry of the
        // platform's list before it taps anything.
        TestHost.waitUntil(() -> FrameHost.shows(recharge, "充200元"));
        return recharge;
    }

    @Test
    public void rechargeListsTheAmountsAndNeedsWeChat() {
        RechargeActivity recharge = recharge();
        assertTrue(FrameHost.shows(recharge, "充50元") && FrameHost.shows(recharge, "充100元"));
        FrameHost.tap(recharge, "充100元");
        // the grid's rows reuse the ids tv_amount and tv_give, so the texts are looked up as shown
        assertTrue(FrameHost.shows(recharge, "￥100.00") && FrameHost.shows(recharge, "免费洗衣券"));
        recharge.findViewById(R.id.btn_confirm).performClick();
        // No WeChat app is installed under Robolectric, so confirming stops at this toast.
        // Reaching it shows that an amount was picked and the pay step was started.
        TestHost.waitForToast("没有安装微信");
    }

    /** An amount of the platform's list is sent as the platform's, after a provider's list was shown. */
    @Test
    public void rechargeSendsAnAmountUnderTheListItCameFrom() {
        RechargeActivity recharge = recharge();
        recharge.findViewById(R.id.rb_recharge_1).performClick();
        recharge.findViewById(R.id.tv_service).performClick();
        // The intent is peeked before TestHost.next, because receiveResult needs that same started
        // intent to deliver the result to the right request.
        Intent asked = shadowOf(recharge).peekNextStartedActivityForResult().intent;
        ServiceActivity services = TestHost.next(ServiceActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(services, "清风洗衣"));
        FrameHost.tap(services, "清风洗衣");
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the picked provider is handed over here.
        shadowOf(recharge).receiveResult(asked, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        // The chosen provider's own amounts replace the platform's list.
        TestHost.waitUntil(() -> FrameHost.shows(recharge, "充20元"));
        // Going back to the platform's list has to reload it, so the test waits for a platform
        // amount before tapping it and confirming.
        recharge.findViewById(R.id.rb_recharge_0).performClick();
        TestHost.waitUntil(() -> FrameHost.shows(recharge, "充100元"));
        FrameHost.tap(recharge, "充100元");
        recharge.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitForToast("没有安装微信");
    }

    @Test
    public void refundSendsTheAccountAndTheWalletShowsWhatIsLeft() {
        WalletActivity wallet = wallet();
        wallet.findViewById(R.id.btn_refund).performClick();
        Intent asked = shadowOf(wallet).peekNextStartedActivityForResult().intent;
        RefundActivity refund = TestHost.next(RefundActivity.class);
        assertEquals("50元", FrameHost.text(refund, R.id.tv_total));
        refund.findViewById(R.id.btn_refund).performClick();
        // An empty account is refused on the screen itself before any request is sent, so the
        // toast can be read at once without waiting.
        assertEquals("请输入微信账号", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_account)).setText("wx_refund_01");
        refund.findViewById(R.id.btn_refund).performClick();
        TestHost.waitForToast("退款申请已提交，款项将在1-3个工作日内退回");
        assertTrue(refund.isFinishing());
        // The refund screen sends no data back; the wallet reloads on the result code alone and
        // then shows the platform balance as 0.00.
        shadowOf(wallet).receiveResult(asked, shadowOf(refund).getResultCode(), null);
        TestHost.waitUntil(() -> "0.00".equals(FrameHost.text(wallet, R.id.tv_app)));
    }

    @Test
    public void serviceBalancesListEachProviderAndOneCanBePickedForARefund() {
        WalletActivity wallet = wallet();
        wallet.findViewById(R.id.ll_service).performClick();
        ServiceBalanceActivity list = TestHost.next(ServiceBalanceActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(list, "校园热水"));
        FrameHost.tap(list, "清风洗衣");
        // When opened from the wallet the list is only for viewing, so a tap leaves it open; in
        // pick mode further down, the same tap finishes it.
        assertFalse(list.isFinishing());

        // The refund screen is launched directly this time, so no result has to go back to a
        // wallet.
        RefundActivity refund = TestHost.launch(RefundActivity.class, FrameHost.intent(RefundActivity.class));
        // Choosing the provider balance makes tv_service open the provider list for a pick.
        refund.findViewById(R.id.rb_balance_1).performClick();
        refund.findViewById(R.id.tv_service).performClick();
        Intent asked = shadowOf(refund).peekNextStartedActivityForResult().intent;
        ServiceBalanceActivity pick = TestHost.next(ServiceBalanceActivity.class);
        TestHost.waitUntil(() -> FrameHost.shows(pick, "清风洗衣"));
        FrameHost.tap(pick, "清风洗衣");
        assertTrue(pick.isFinishing());
        shadowOf(refund).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("清风洗衣", FrameHost.text(refund, R.id.tv_service));
        ((EditText) refund.findViewById(R.id.et_account)).setText("wx_refund_02");
        refund.findViewById(R.id.btn_refund).performClick();
        // A new user holds nothing with this provider, so the server finds a refundable amount of
        // 0 and answers with this message.
        TestHost.waitForToast("可退款余额为0");
    }
}
