/*
 * Shared test plumbing for driving the app under Robolectric against a local StubServer. server
 * starts it, and api, newUser and login all reach server before they talk to it. api posts form
 * requests straight to the server with the stored access token, while login and launch go through
 * real screens. The app's network calls run on real background threads, so waitUntil repeatedly
 * idles the main looper and polls a condition. next picks up the screen the app asked for so tests
 * can follow its navigation, and texts and screenshot report what a screen shows.
 */
package com.garvalio.xixilife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.activity.LoginActivity;
import com.garvalio.xixilife.activity.MainActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the backend replacement, waiting on the app's asynchronous calls, and the screens the app
 * starts.
 */
public class TestHost {

    public static StubServer server() {
        return StubServer.start();
    }

    /** A phone number no test has used yet in this JVM. */
    public static String freshPhone() {
        // Takes the microseconds of the nanosecond clock modulo 100000000 and zero-pads them to
        // eight digits after 139, so a remainder of 1234567 gives 13901234567.
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Calls an endpoint of the replacement as the signed-in user; answers "data" or fails with the server's message. */
    public static Object api(String path, String... keyValues) {
        server();
        try {
            // Builds a form-encoded body with the stored token first, then each key and value
            // pair. Only the values are URL-encoded, and keyValues must have even length or the
            // last key reads past the array.
            StringBuilder body = new StringBuilder("userAccessToken=" + SPHelper.getString(RuntimeEnvironment.getApplication(), "userAccessToken"));
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/Api/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONObject answer = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // Any status other than 1 fails the test with the path and the server's message.
            if (answer.getInt("status") != 1) {
                throw new AssertionError(path + ": " + answer.getString("msg"));
            }
            // data is returned as whatever JSON type it holds, so callers cast it to JSONObject or
            // JSONArray.
            return answer.get("data");
        } catch (IOException | JSONException e) {
            // IO and parse failures become AssertionErrors, so test code need not declare them.
            throw new AssertionError(e);
        }
    }

    /** Registers a new user with the code the replacement sent (as the register screen does); answers its phone. */
    public static String newUser(String password) {
        String phone = freshPhone();
        // Asks for a register code first, so the server has one stored for this phone when
        // register reads it back.
        api("Login/getCode", "phone", phone, "type", "");
        api("Login/register", "phone", phone, "password", password, "code", server().lastCode(phone));
        return phone;
    }

    /** Logs in through the login screen, as a user would, and opens the main screen it starts. */
    public static MainActivity login(String phone, String password) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login screen to finish, then opens the MainActivity it started; a failed
        // login times out and reports the last toast.
        waitUntil(login::isFinishing);
        return next(MainActivity.class);
    }

    /** Idles the main looper until the condition holds (network calls are real and asynchronous). */
    public static void waitUntil(Callable<Boolean> condition) {
        // Sets a 15-second deadline. Each round idles the main looper so callbacks posted from
        // network threads run, checks the condition, and sleeps 20 ms to let background threads
        // progress.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition ends the wait at once as a test failure.
            throw new AssertionError(e);
        }
        fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    public static void waitForToast(String text) {
        // Compares with the latest toast only, so an earlier toast with this text does not count.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Launches the screen the app asked for last (startActivity / startActivityForResult), once it has asked. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        // Peeking leaves the intent queued; getNextStartedActivity below removes it, so each
        // started screen is taken once.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when nothing was started or a different class was. The intent itself is then used
        // for the launch, so its extras reach the screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return launch(type, intent);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start and resume and makes it visible.
        return controller.setup().get();
    }

    /** The intent the WeChat app starts the app's callback screen with, carrying its answer. */
    public static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // The response's fields go into the extras. The checksum below is obtained reflectively
        // from the SDK using the same content, SDK version and package that are put in the intent,
        // so those three must stay in step.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = Build.SDK_INT;
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdkVersion, "com.tencent.mm"));
    }

    /** Saves what the screen shows as target/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must already be laid out
        // with a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every visible text of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still list their prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                sb.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
