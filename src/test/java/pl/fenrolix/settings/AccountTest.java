/*
 * Tests the Account screen reached from Settings: details shown from the server, the two-step
 * password change, and log-out. Each test logs a new account in through SettingsTestBase. Dialogs
 * are driven through ShadowDialog's latest dialog, and toasts are read with ShadowToast. Server
 * state is checked with direct login calls. Local state is checked through FenrolixApplication's
 * settings, the alarm shadow and the database.
 */
package pl.fenrolix.settings;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.fragments.ChangePasswordFragment;
import pl.fenrolix.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account details, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SettingsTestBase {

    @Test
    public void accountShowsDetailsFetchedFromServer() throws Exception {
        MainActivity main = openSettings("details@example.com");
        // Clearing the stored email first means the later check can pass only if opening Account
        // fetched it from the server again.
        FenrolixApplication.clearSetting("profile_user");
        openRow(main, "Account");
        waitFor(() -> main.findViewById(R.id.txtvAccountEmail).isShown());
        // Texts are collected from the whole container. The list is passed as the failure message,
        // so a miss shows what was on screen.
        List<String> texts = shownTexts(main.findViewById(R.id.container));
        assertTrue(texts.toString(), texts.contains("Logged in with e-mail as details@example.com"));
        assertTrue(texts.toString(), texts.contains("Change password"));
        assertEquals("details@example.com", FenrolixApplication.loadStringFromSettings("profile_user"));
    }

    @Test
    public void changePasswordChecksOldOneAndRefusesShortNewOne() throws Exception {
        MainActivity main = openSettings("pw@example.com");
        openRow(main, "Account");
        main.findViewById(R.id.rlAccountChangePassword).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView old = (TextView) dialog.findViewById(R.id.metDialogChangePassword);
        // The first step asks for the current password. A wrong one gives a toast and stays on the
        // dialog, while the right one (secret12) opens ChangePasswordFragment.
        old.setText("wrong123");
        dialog.findViewById(R.id.txtvDialogChangePasswordAccept).performClick();
        assertEquals("The password is incorrect", ShadowToast.getTextOfLatestToast());
        old.setText("secret12");
        dialog.findViewById(R.id.txtvDialogChangePasswordAccept).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChangePasswordFragment);

        // A three-character password is refused locally. The old password is then shown to still
        // log in on the server.
        setPasswords(main, "abc");
        save(main);
        assertEquals("The new password is too short", ShadowToast.getTextOfLatestToast());
        call("POST", "/api/login/password", null, null, "{\"email\":\"pw@example.com\",\"password\":\"secret12\"}");

        setPasswords(main, "newsecret1");
        save(main);
        // The toast appears only after the server answers, hence waitFor. Then the new password is
        // checked as stored locally and as able to log in on the server.
        waitFor(() -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newsecret1", FenrolixApplication.loadStringFromSettings("profile_password"));
        call("POST", "/api/login/password", null, null, "{\"email\":\"pw@example.com\",\"password\":\"newsecret1\"}");
    }

    /**
     * Fills both fields with the same value, so that the length decides the outcome rather than a
     * mismatch.
     */
    private static void setPasswords(MainActivity main, String password) {
        ((TextView) main.findViewById(R.id.metChangePasswordFirst)).setText(password);
        ((TextView) main.findViewById(R.id.metChangePasswordSecond)).setText(password);
    }

    @Test
    public void logOutClearsAllButGuidesCancelsRemindersEmptiesDatabaseAndShowsLauncher() throws Exception {
        MainActivity main = openSettings("out@example.com");
        // Set before logging out to show that guide flags survive while the other settings are
        // cleared.
        FenrolixApplication.saveToSettings("guide_dashboard", true);
        openRow(main, "Account");
        main.findViewById(R.id.rlAccountLogOut).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtvDialogLogoutAccept).performClick();
        // Log-out finishes the main activity, so its finishing marks the end of the flow.
        waitFor(main::isFinishing);

        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", FenrolixApplication.loadUserToken());
        assertEquals("", FenrolixApplication.loadStringFromSettings("profile_user"));
        assertTrue(FenrolixApplication.loadBooleanFromSettings("guide_dashboard"));
        // No alarm is left scheduled, and today's plan is gone from the database.
        assertNull(reminder());
        assertNull(DatabaseManager.getInstance().getScenarioForDay(DateUtils.getCurrentDate()));
    }

    /** The log-out prompt, recreated by the system (as on rotation) without its caller, closes itself and logs no one out. */
    @Test
    public void logOutPromptRecreatedBySystemClosesItself() throws Exception {
        createAccountAndLogIn("again@example.com");
        // A local controller is built so the activity can be recreated while the prompt is open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rlDrawerSettings).performClick();
        waitFor(() -> controller.get().findViewById(R.id.lvSettingsList) != null);
        openRow(controller.get(), "Account");
        controller.get().findViewById(R.id.rlAccountLogOut).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("logout dialog") != null);
        controller.recreate();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("logout dialog") == null);
        // The token is still stored after the prompt closed itself, so no one was logged out.
        assertTrue(!FenrolixApplication.loadUserToken().isEmpty());
    }
}
