/*
 * Exercises the search history, customer service and feedback screens after login. search types a
 * keyword and sends the keyboard's search action, then expects the result screen to carry that
 * keyword. tags reads the history flow layout as one comma-joined string, so order changes show up
 * as text. The history test destroys the screen and builds new ones to check that tags persist and
 * that clearing them holds for later screens too.
 */
package com.garvalio.xixilife.service;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.xixilife.FrameHost;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.FeedbackActivity;
import com.garvalio.xixilife.activity.HistorySearchActivity;
import com.garvalio.xixilife.activity.KefuCenterActivity;
import com.garvalio.xixilife.activity.SearchResultActivity;
import com.garvalio.xixilife.view.DynamicTagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static String tags(HistorySearchActivity screen) {
        // texts puts each view's text on its own line. Trimming and replacing the breaks gives,
        // for example, "吹风,洗衣".
        return TestHost.texts(screen.findViewById(R.id.flow_layout)).trim().replace('\n', ',');
    }

    private static void search(HistorySearchActivity screen, String keyword) {
        EditText input = (EditText) screen.findViewById(R.id.et_input);
        input.setText(keyword);
        // The editor action is sent as the keyboard's search key would send it, which starts the
        // result screen.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(keyword, TestHost.next(SearchResultActivity.class).getIntent().getStringExtra("keyword"));
    }

    @Test
    public void searchesAreKeptAsTagsUntilCleared() {
        TestHost.login("13800000000", "123456");
        ActivityController<HistorySearchActivity> first = Robolectric.buildActivity(HistorySearchActivity.class).setup();
        search(first.get(), "洗衣");
        search(first.get(), "吹风");
        // The latest search comes first.
        assertEquals("吹风,洗衣", tags(first.get()));
        TextView older = FrameHost.view(first.get().findViewById(R.id.flow_layout), "洗衣");
        older.performClick();
        assertEquals("洗衣", TestHost.next(SearchResultActivity.class).getIntent().getStringExtra("keyword"));
        // Tapping an older tag moves it back to the front.
        assertEquals("洗衣,吹风", tags(first.get()));
        // The first screen is destroyed before the next is built, so the next one must load the
        // history itself rather than share these views.
        first.pause().stop().destroy();

        ActivityController<HistorySearchActivity> again = Robolectric.buildActivity(HistorySearchActivity.class).setup();
        assertEquals("洗衣,吹风", tags(again.get()));
        again.get().findViewById(R.id.iv_clear_history).performClick();
        assertEquals(0, ((DynamicTagFlowLayout) again.get().findViewById(R.id.flow_layout)).getChildCount());
        again.pause().stop().destroy();
        // A third new screen shows no tags, so the clearing reached what later screens load.
        assertEquals("", tags(Robolectric.buildActivity(HistorySearchActivity.class).setup().get()));
    }

    @Test
    public void customerServiceShowsItsTextAndDialsItsNumber() {
        TestHost.login("13800000000", "123456");
        KefuCenterActivity kefu = TestHost.launch(KefuCenterActivity.class, FrameHost.intent(KefuCenterActivity.class));
        TextView text = (TextView) kefu.findViewById(R.id.tv_text);
        // This waits for the service text to arrive from the server.
        TestHost.waitUntil(() -> text.getText().toString().startsWith("客服工作时间：每天 9:00-21:00"));
        kefu.findViewById(R.id.ll_online).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The online row starts a dial intent with the service number, which opens the dialer
        // rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());
    }

    @Test
    public void feedbackIsSentAndTheServerAnswers() {
        TestHost.login("13800000000", "123456");
        FeedbackActivity feedback = TestHost.launch(FeedbackActivity.class, FrameHost.intent(FeedbackActivity.class));
        // The phone field is filled from the logged-in account.
        assertEquals("13800000000", ((EditText) feedback.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) feedback.findViewById(R.id.et_title)).setText("设备故障");
        feedback.findViewById(R.id.btn_commit).performClick();
        // With a title but no content, the commit is refused with this toast.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("东区1号楼2号洗衣机不脱水");
        feedback.findViewById(R.id.btn_commit).performClick();
        TestHost.waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }
}
