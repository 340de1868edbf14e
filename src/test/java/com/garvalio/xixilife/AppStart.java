/*
 * Launches the welcome screen the way the home launcher would, with the server up and the
 * phone-state permission granted, and waits for the next screen it starts. It then opens that
 * screen, prints its visible texts and saves a screenshot under target. Native graphics mode is
 * needed so the screenshot draws real pixels.
 */
package com.garvalio.xixilife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garvalio.xixilife.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of launching the app. Run with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        TestHost.launch(WelcomeActivity.class, launcher);
        TestHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // next consumes the queued intent and fails if its class differs.
        Activity screen = TestHost.next(type);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + type.getSimpleName());
        System.out.println(TestHost.texts(root));
        TestHost.screenshot(screen, "app-start");
        System.out.println("Screenshot: target/app-start.png");
    }
}
