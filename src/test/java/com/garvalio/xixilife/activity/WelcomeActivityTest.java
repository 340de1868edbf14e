/*
 * Starts the welcome screen with a launcher intent and checks where it sends the user next. With
 * no access token stored it goes to login. With a token stored it goes to the main screen.
 * startFromLauncher returns only after the screen has queued its next activity.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.content.Intent;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.xixilife.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void allowPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        TestHost.launch(WelcomeActivity.class, launcher);
        // This polls until an intent is queued, so the checks that follow never run before the
        // welcome screen has chosen its route.
        TestHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void firstStartOpensLogin() {
        startFromLauncher();
        TestHost.next(LoginActivity.class);
    }

    @Test
    public void storedTokenOpensMain() {
        TestHost.server();
        // The token is written before launch, since the route is chosen while the screen starts.
        SPHelper.setString(RuntimeEnvironment.getApplication(), "userAccessToken", "some-token");
        startFromLauncher();
        TestHost.next(MainActivity.class);
    }
}
