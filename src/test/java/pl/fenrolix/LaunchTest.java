/*
 * Tests what the launcher opens. Without a token the intro screen shows the first intro title and
 * the log-in and register buttons. With a saved token the intro screen finishes and starts the
 * main screen.
 */
package pl.fenrolix;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shows the intro pages and the log-in and register buttons; a saved token goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherShowsIntroWithLogInAndRegister() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be IntroActivity, or the following steps would test
        // the wrong screen.
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // The buttons may appear only after a delay, so the test waits for the log-in text before
        // collecting the rest.
        waitFor(() -> shownTexts(intro.getWindow().getDecorView()).contains("Log in"));
        List<String> texts = shownTexts(intro.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Create an account"));
        assertTrue(texts.toString(), texts.contains(intro.getString(R.string.intro_1_title)));
    }

    @Test
    public void savedTokenGoesOnToMainScreen() {
        FenrolixApplication.saveToSettings("logged_access_token", "saved-token");
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The next started activity is read only once the intro screen is finishing, after it has
        // gone on.
        waitFor(intro::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
