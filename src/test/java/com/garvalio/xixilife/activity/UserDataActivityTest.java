/*
 * Tests the profile screen and the school picker it leads to. Each profile test logs in, opens the
 * profile from the Mine tab head, and keeps the main screen in the main field so results can be
 * sent back to it. The tests cover editing the nickname, uploading a head image picked from the
 * gallery, changing the password, logging out, and being sent to login on a stale token. Native
 * graphics mode is set so the test bitmap is really encoded and decoded and its size and colour
 * can be checked.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.AccountHelper;
import com.garvalio.xixilife.OrderSteps;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.bean.School;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.garvalio.xixilife.AccountHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDataActivityTest {

    /**
     * Set by openProfile and later used to receive the profile's result on the screen that started
     * it.
     */
    private MainActivity main;

    /** Logs in and opens the profile from the Mine tab's head, as a user does. */
    private UserDataActivity openProfile(String phone, String password) {
        // Location is granted first, so no permission screen comes up between login and the
        // profile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = TestHost.login(phone, password);
        main.findViewById(R.id.tab_radio3).performClick();
        TestHost.waitUntil(() -> main.findViewById(R.id.ll_head) != null);
        main.findViewById(R.id.ll_head).performClick();
        return TestHost.next(UserDataActivity.class);
    }

    /** A province tapped in the stored list before the server's list arrives still leads on to a school. */
    @Test
    public void aPickStartedOnTheStoredSchoolListEndsOnASchool() throws Exception {
        OrderSteps.newUser();
        SPHelper.setString(RuntimeEnvironment.getApplication(), "sp_school_list",
                "[{\"provinceId\":9,\"province\":\"旧省\",\"city\":[{\"cityId\":901,\"cityName\":\"旧市\",\"school\":[]}]}]");
        ActivityController<SelectSchoolActivity> controller = Robolectric.buildActivity(SelectSchoolActivity.class).create();
        ListView list = OrderSteps.first(controller.get().findViewById(R.id.refresh_view), ListView.class);
        // The tap is made on the stored list right after create, before the activity resumes and
        // loads the server's list. The later taps then run through the server's province, city and
        // school.
        list.performItemClick(null, 1, 0);
        SelectSchoolActivity schools = controller.start().resume().visible().get();
        OrderSteps.tapRow(list, "广东省");
        OrderSteps.tapRow(list, "广州市");
        OrderSteps.tapRow(list, "南方理工大学");
        assertTrue(schools.isFinishing());
        // The school returned in the result's "item" extra has id 1.
        assertEquals(1, ((School) shadowOf(schools).getResultIntent().getSerializableExtra("item")).id);
    }

    private static String token() {
        return SPHelper.getString(RuntimeEnvironment.getApplication(), "userAccessToken");
    }

    /** backToLogin: the login screen opens as the only screen and the token is gone. */
    private static void assertBackAtLogin() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means the login screen replaces the whole task instead of sitting above the
        // old screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", token());
    }

    @Test
    public void profileShowsTheUsersData() {
        String texts = TestHost.texts(openProfile("13800000000", "123456").getWindow().getDecorView());
        assertTrue(texts, texts.contains("13800000000"));
        assertTrue(texts, texts.contains("南方理工大学"));
        assertTrue(texts, texts.contains("东区1号楼"));
        assertTrue(texts, texts.contains("男"));
        assertTrue(texts, texts.contains("小西"));
    }

    @Test
    public void newNicknameIsStored() {
        String phone = TestHost.newUser("abc12345");
        UserDataActivity profile = openProfile(phone, "abc12345");
        EditText name = profile.findViewById(R.id.et_name);
        name.setText("洗衣达人");
        // The IME done action is what submits the nickname; no button is clicked.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.waitForToast("修改成功");
        assertEquals("洗衣达人", ((JSONObject) TestHost.api("User/getUserInfo")).optString("uNickName"));

        profile.onBackPressed();
        // Main started the profile for a result, so that request is taken from main and answered
        // with the profile's result to refresh the Mine tab's name.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        assertEquals("洗衣达人", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void newHeadImageFromGalleryIsUploaded() throws Exception {
        String phone = TestHost.newUser("abc12345");
        UserDataActivity profile = openProfile(phone, "abc12345");
        String before = ((JSONObject) TestHost.api("User/getUserInfo")).optString("uHeadImg");

        profile.findViewById(R.id.ll_head).performClick();
        // Item 1 of the head-image dialog starts an ACTION_PICK gallery request, which the test
        // answers with a file it writes itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(profile.getCacheDir(), "gallery.png");
        // A 600 by 400 image of one colour, so the processed copy can be checked by size and
        // colour however it is cropped.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 220));
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        TestHost.waitForToast("修改成功");
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
        // The shown bitmap is 300 wide and the uploaded one 300 high, so the 600 by 400 image is
        // scaled down before display and upload.
        assertEquals(300, shown.getWidth());
        String after = ((JSONObject) TestHost.api("User/getUserInfo")).optString("uHeadImg");
        assertNotEquals(before, after);
        Bitmap uploaded;
        try (InputStream in = new URL(after).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, uploaded.getHeight());
        // Pixel (150, 150) is the centre of a 300-pixel image. The tolerance of 6 allows for small
        // colour shifts from re-encoding.
        int pixel = uploaded.getPixel(150, 150);
        assertEquals(140, Color.green(pixel), 6);
        assertEquals(220, Color.blue(pixel), 6);
    }

    @Test
    public void exitButtonReturnsToLogin() {
        UserDataActivity profile = openProfile("13800000000", "123456");
        profile.findViewById(R.id.btn_exit).performClick();
        assertBackAtLogin();
    }

    @Test
    public void modifyPasswordChecksTheOldOneThenLogsOut() {
        String phone = TestHost.newUser("old12345");
        UserDataActivity profile = openProfile(phone, "old12345");
        profile.findViewById(R.id.tv_pwd).performClick();
        ModifyPwdActivity modify = TestHost.next(ModifyPwdActivity.class);
        type(modify, R.id.et_password, "wrong123");
        type(modify, R.id.et_pwd_new, "new12345");
        type(modify, R.id.et_pwd_again, "new12345");
        modify.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitForToast("原密码错误");

        type(modify, R.id.et_password, "old12345");
        modify.findViewById(R.id.btn_confirm).performClick();
        TestHost.waitForToast("密码修改成功，请重新登录");
        assertBackAtLogin();
        // Logging in with the new password proves the change reached the server.
        TestHost.login(phone, "new12345");
    }

    @Test
    public void staleTokenReturnsToLogin() {
        TestHost.server();
        // A token made unique with nanoTime cannot match any session the server issued, so the
        // first authenticated request fails.
        SPHelper.setString(RuntimeEnvironment.getApplication(), "userAccessToken", "stale-" + System.nanoTime());
        UserDataActivity profile = TestHost.launch(UserDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDataActivity.class));
        EditText name = profile.findViewById(R.id.et_name);
        name.setText("过期");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until some activity is started, which here is the login screen launched after the
        // rejected nickname update.
        TestHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertBackAtLogin();
    }
}
