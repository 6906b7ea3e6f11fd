/*
 * Drives the log-in screen the way a user reaches it. The launcher is built, its log-in row is
 * tapped, and the intent it started for result is used to build LoginActivity, so the launcher can
 * later be handed the log-in's result. Each test checks the outcome through the activity's result
 * and finishing state, toasts and dialogs, local settings, and the backend queried with the saved
 * token. Some tests move the static Joda clock, so it is reset after every test. The last test
 * holds background tasks on a paused executor so the screen can be destroyed while a save is under
 * way.
 */
package pl.fenrolix.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.LoginActivity;
import pl.fenrolix.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.fenrolix.application.FenrolixApplication.loadStringFromSettings;
import static pl.fenrolix.application.FenrolixApplication.loadUserToken;

/** E-mail log-in, forgot password and the rejected device clock, from the launcher's log-in button. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest extends AppTestBase {

    /**
     * Kept as fields by openLogIn so a test body can hand the log-in screen's result back to this
     * same launcher.
     */
    private IntroActivity intro;
    private ShadowActivity.IntentForResult request;

    /**
     * DateTimeUtils keeps its clock in static state, so a time fixed by one test would otherwise
     * carry over into every later test in the run.
     */
    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Waits for the launcher's log-in row to be shown before tapping it. LoginActivity is built
     * from the captured request intent, the one the launcher expects to see again with the result.
     */
    private LoginActivity openLogIn(String email, String password) {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> intro.findViewById(R.id.llIntroLogin).isShown());
        intro.findViewById(R.id.llIntroLogin).performClick();
        request = shadowOf(intro).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((TextView) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((TextView) login.findViewById(R.id.edtLoginPassword)).setText(password);
        return login;
    }

    @Test
    public void logInSavesAccountAndGoesOnToMainScreen() throws Exception {
        createAccount("ann@example.com", "secret12");
        LoginActivity login = openLogIn("ann@example.com", "secret12");
        login.findViewById(R.id.llLoginLogin).performClick();
        waitFor(login::isFinishing);
        // The log-in screen finishes with 4444; the same code is handed to the launcher below,
        // where it leads to the main screen.
        assertEquals(4444, shadowOf(login).getResultCode());
        // The saved access token goes in the X-Access-Token header, so the profile returned
        // belongs to the account the log-in produced that token for.
        JSONObject user = call("GET", "/api/user/profile", "X-Access-Token", loadUserToken(), null).getJSONObject("data");
        assertEquals("ann@example.com", user.getJSONObject("user").getString("email"));
        // Read back from local settings after the log-in; profile_facebook holds "email" for an
        // e-mail account, against "google" or "facebook" in the social log-in tests.
        assertEquals("ann@example.com", loadStringFromSettings("profile_user"));
        assertEquals("Ann", loadStringFromSettings("profile_name"));
        assertEquals("secret12", loadStringFromSettings("profile_password"));
        assertEquals("07:00", loadStringFromSettings("wake_up_week"));
        assertEquals("09:00", loadStringFromSettings("wake_up_weekend"));
        assertEquals("metric", loadStringFromSettings("profile_units"));
        assertEquals("email", loadStringFromSettings("profile_facebook"));

        // Replays the result to the launcher with the request's own intent; with 4444 the launcher
        // starts MainActivity and finishes itself.
        shadowOf(intro).receiveResult(request.intent, 4444, null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        createAccount("bob@example.com", "secret12");
        LoginActivity login = openLogIn("bob@example.com", "wrong-pass");
        login.findViewById(R.id.llLoginLogin).performClick();
        // Polls until the latest toast is the wrong-credentials text; the screen must then still
        // be open and no token saved.
        waitFor(() -> login.getString(R.string.wrong_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(loadUserToken().isEmpty());
    }

    @Test
    public void emptyOrMalformedEmailKeepsLogInOff() {
        LoginActivity login = openLogIn("", "secret12");
        TextView email = login.findViewById(R.id.edtLoginEmail);
        assertFalse(login.findViewById(R.id.llLoginLogin).isEnabled());
        email.setText("ann@example");
        assertFalse(login.findViewById(R.id.llLoginLogin).isEnabled());
        email.setText("ann@example.com");
        assertTrue(login.findViewById(R.id.llLoginLogin).isEnabled());
    }

    @Test
    public void forgotPasswordSendsMailAndReturnsToLogIn() throws Exception {
        createAccount("cid@example.com", "secret12");
        // This e-mail has no account and the password is empty; the forgot-password field starts
        // out holding this same e-mail, as checked below.
        LoginActivity login = openLogIn("nobody@example.com", "");
        login.findViewById(R.id.txtvLoginForgot).performClick();
        waitFor(() -> login.findViewById(R.id.edtForgotPasswordEmail) != null);
        TextView email = login.findViewById(R.id.edtForgotPasswordEmail);
        assertEquals("nobody@example.com", email.getText().toString());
        login.findViewById(R.id.llForgotPasswordSend).performClick();
        // An unknown address gets its own toast and leaves the form open, so the same field is
        // reused for the known address.
        waitFor(() -> login.getString(R.string.forgot_password_unknown_email).equals(ShadowToast.getTextOfLatestToast()));
        email.setText("cid@example.com");
        login.findViewById(R.id.llForgotPasswordSend).performClick();
        waitFor(() -> login.getString(R.string.forgot_password_sent).equals(ShadowToast.getTextOfLatestToast()));
        // After the sent toast, the forgot-password form is removed and the log-in e-mail field is
        // shown again.
        waitFor(() -> login.findViewById(R.id.edtForgotPasswordEmail) == null);
        assertTrue(login.findViewById(R.id.edtLoginEmail).isShown());
    }

    @Test
    public void rejectedDeviceClockShowsInvalidTimeDialog() throws Exception {
        createAccount("dan@example.com", "secret12");
        LoginActivity login = openLogIn("dan@example.com", "secret12");
        // Moves the Joda clock 3 * 3600 * 1000 = 10,800,000 ms, three hours, ahead of real time;
        // the log-in is then answered with the invalid time dialog instead of a token.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + 3 * 3600 * 1000L);
        login.findViewById(R.id.llLoginLogin).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("invalid time dialog") != null);
        Dialog dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("invalid time dialog")).getDialog();
        assertTrue(dialog.isShowing());
        // The dialog's OK button opens the system settings screen and finishes the log-in screen,
        // still with no token saved.
        dialog.findViewById(R.id.txtvDialogPremiumOk).performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertTrue(login.isFinishing());
        assertTrue(loadUserToken().isEmpty());
    }

    @Test
    public void leavingLogInWhileTheProfileIsSavedDoesNotCrash() throws Exception {
        createAccount("eve@example.com", "secret12");
        // AsyncTasks are routed to this paused executor, so their work runs only when the test
        // calls runAll.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) controller.get().findViewById(R.id.edtLoginEmail)).setText("eve@example.com");
        ((TextView) controller.get().findViewById(R.id.edtLoginPassword)).setText("secret12");
        controller.get().findViewById(R.id.llLoginLogin).performClick();
        // The profile is saved in the background; the screen goes away before the main thread hears of it.
        waitFor(() -> tasks.runAll() >= 0 && !loadStringFromSettings("profile_user").isEmpty());
        // Destroys the screen first, then lets the main looper run whatever the background work
        // posted; the test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
