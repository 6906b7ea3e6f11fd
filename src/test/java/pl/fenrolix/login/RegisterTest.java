/*
 * Walks the four-step registration that the launcher starts for result, keeping the
 * RegisterActivity controller so the screen can also be destroyed mid-save. Shared helpers carry a
 * test to step 3, optionally switching to pounds, and on to step 4 once its diet list has arrived.
 * Each test then registers by e-mail, Google or Facebook and checks the result code 4445, local
 * settings, and the account as the backend returns it with the saved token. Two tests move the
 * Joda clock three hours ahead to make the server refuse a step, and the clock is reset after
 * every test.
 */
package pl.fenrolix.login;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.activities.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.fenrolix.application.FenrolixApplication.loadStringFromSettings;
import static pl.fenrolix.application.FenrolixApplication.loadUserToken;

/** Registration steps 1-4 from the launcher's register button, the new account, remember-day, main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    private IntroActivity intro;
    private ShadowActivity.IntentForResult request;
    /**
     * Kept as a field so a test can destroy the registration screen after the helper has built it.
     */
    private ActivityController<RegisterActivity> controller;

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Polls until the view both exists and is shown, so a click is never sent to a step that has
     * not appeared yet; a null from findViewById fails the first clause without throwing.
     */
    private static void click(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    /** Launcher, register button, step 1 as a man (default age, height, weight), step 2; leaves step 3 shown. */
    private RegisterActivity registerToWakeUpStep(boolean imperial) {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        click(intro, R.id.llIntroRegister);
        request = shadowOf(intro).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup();
        RegisterActivity register = controller.get();
        click(register, R.id.llRegisterInfoMale);
        // Switching to pounds converts the shown defaults; 5 ft 7 in is 5 * 12 + 7 = 67 in, the
        // height later checked on the backend.
        if (imperial) {
            click(register, R.id.txtvRegisterInfoLb);
            assertEquals("5 ft 7 in", ((TextView) register.findViewById(R.id.txtvRegisterInfoHeight)).getText().toString());
            assertEquals("143 lb", ((TextView) register.findViewById(R.id.txtvRegisterInfoWeight)).getText().toString());
        }
        click(register, R.id.llRegisterInfoNext);
        click(register, R.id.llRegisterFigureNext);
        // Step 3 counts as reached once its Next button exists.
        waitFor(() -> register.findViewById(R.id.llRegisterWakeUpNext) != null);
        return register;
    }

    /** Step 3's Next; waits for step 4 with the diets from the backend. */
    private static void nextToTargetStep(RegisterActivity register) {
        click(register, R.id.llRegisterWakeUpNext);
        // Step 4 is ready only when the diet group has children, that is once the diets from the
        // backend have been added to it.
        waitFor(() -> register.findViewById(R.id.rlRegisterTargetDietGroup) != null
                && ((ViewGroup) register.findViewById(R.id.rlRegisterTargetDietGroup)).getChildCount() > 0);
    }

    private static JSONObject get(String path) throws Exception {
        return call("GET", path, "X-Access-Token", loadUserToken(), null);
    }

    /** The account's latest measurement of that kind, as the backend keeps it. */
    private static JSONObject latest(String kind) throws Exception {
        // With limit=1 the data array holds a single entry, whose value object carries amounts
        // keyed by unit, such as "in" and "lbs" below.
        return get("/api/measurements/" + kind + "?limit=1").getJSONArray("data").getJSONObject(0).getJSONObject("value");
    }

    @Test
    public void metricRegistrationByEmailShowsRememberDayThenMainScreen() throws Exception {
        RegisterActivity register = registerToWakeUpStep(false);
        nextToTargetStep(register);
        // Lowers the target once, then lets the main looper run a second of posted and delayed
        // work before the target time is read.
        click(register, R.id.imgvRegisterTargetMinus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String time = ((TextView) register.findViewById(R.id.txtvRegisterTargetTime)).getText().toString();
        // The pattern accepts "1 week" as well as any larger count such as "12 weeks".
        assertTrue(time, time.matches("Target reached in \\d+ weeks?"));
        click(register, R.id.llRegisterTargetEmail);
        waitFor(() -> register.findViewById(R.id.edtRegisterEmailName) != null);
        ((TextView) register.findViewById(R.id.edtRegisterEmailName)).setText("Eve");
        ((TextView) register.findViewById(R.id.edtRegisterEmailMail)).setText("eve@example.com");
        ((TextView) register.findViewById(R.id.edtRegisterEmailPassword)).setText("secret12");
        click(register, R.id.rlRegisterEmailTick);
        click(register, R.id.llRegisterEmailJoin);
        // The registration finishes with 4445, the code handed back to the launcher below.
        waitFor(register::isFinishing);
        assertEquals(4445, shadowOf(register).getResultCode());
        assertEquals("secret12", loadStringFromSettings("profile_password"));
        assertEquals("metric", loadStringFromSettings("profile_units"));
        assertEquals("eve@example.com", get("/api/user/profile").getJSONObject("data").getJSONObject("user").getString("email"));
        // Settings read with the new token show what the registration sent, as the backend stored
        // it.
        JSONObject settings = get("/api/user/settings").getJSONObject("data");
        assertEquals("08:30:00", settings.getString("wake_up_time_monday"));
        assertEquals(1, settings.getInt("special_diet"));

        shadowOf(intro).receiveResult(request.intent, 4445, null);
        // With 4445 the launcher shows a view in this container instead of starting the main
        // screen at once.
        ViewGroup day = intro.findViewById(R.id.flIntroContainer);
        waitFor(day::isShown);
        // Each poll taps the container's first child again and idles half a second, so the tap is
        // repeated until it makes the launcher finish.
        waitFor(() -> {
            day.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return intro.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imperialRegistrationByGoogleSendsTheShownHeightAndWeight() throws Exception {
        RegisterActivity register = registerToWakeUpStep(true);
        nextToTargetStep(register);
        // The next Google sign-in yields this id token, so the new account is tied to "g-new".
        GoogleSignIn.setNextIdToken("g-new");
        click(register, R.id.rlRegisterTargetGoogle);
        waitFor(register::isFinishing);
        assertEquals(4445, shadowOf(register).getResultCode());
        assertEquals("google", loadStringFromSettings("profile_facebook"));
        assertEquals("imperial", loadStringFromSettings("profile_units"));
        assertEquals("imperial", get("/api/user/settings").getJSONObject("data").getString("units"));
        // The shown 5 ft 7 in and 143 lb must reach the backend as 67 in and 143 lbs, within 0.01.
        assertEquals(67, latest("height").getDouble("in"), 0.01);
        assertEquals(143, latest("weight").getDouble("lbs"), 0.01);
    }

    @Test
    public void registrationByFacebookCreatesAccount() throws Exception {
        RegisterActivity register = registerToWakeUpStep(false);
        nextToTargetStep(register);
        // Taps the Facebook button and answers the SDK's login activity with the token "fb-new".
        SocialLogInTest.facebookSignIn(register, R.id.rlRegisterTargetFacebook, "fb-new");
        waitFor(register::isFinishing);
        assertEquals(4445, shadowOf(register).getResultCode());
        assertEquals("facebook", loadStringFromSettings("profile_facebook"));
        assertEquals("facebook", get("/api/user/profile").getJSONObject("data").getJSONObject("user").getString("account_type"));
    }

    @Test
    public void refusedWakeUpStepHidesProgressAndCanBeRetried() {
        RegisterActivity register = registerToWakeUpStep(false);
        // Three hours ahead, 10,800,000 ms; the server then refuses step 3's Next and the default
        // data error is shown.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + 3 * 3600 * 1000L);
        click(register, R.id.llRegisterWakeUpNext);
        waitFor(() -> register.getString(R.string.register_data_error_default).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is hidden again after the error, so the same step can be sent once
        // more after the clock is reset.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DateTimeUtils.setCurrentMillisSystem();
        nextToTargetStep(register);
        assertTrue(register.findViewById(R.id.llRegisterTargetEmail).isShown());
    }

    @Test
    public void registrationButtonWithoutADietLeavesNoProgressShown() throws Exception {
        RegisterActivity register = registerToWakeUpStep(false);
        click(register, R.id.llRegisterWakeUpNext);
        // Once step 3 is answered the device clock goes wrong, so the server refuses step 4's diet list.
        while (register.getWeightTarget() == null) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + 3 * 3600 * 1000L);
        waitFor(() -> register.findViewById(R.id.llRegisterTargetEmail) != null);
        register.findViewById(R.id.llRegisterTargetEmail).performClick();
        // Tapping the e-mail button with no diet loaded must leave the latest dialog not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileAnExistingGoogleAccountIsSavedDoesNotCrash() throws Exception {
        // An account with Google identity "g-old" exists before this registration starts, so the
        // Google button below reaches that account.
        SocialLogInTest.socialAccount("google", "g-old");
        RegisterActivity register = registerToWakeUpStep(false);
        nextToTargetStep(register);
        // Set only after step 4 has loaded, so just the work started by the Google button is held.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        GoogleSignIn.setNextIdToken("g-old");
        click(register, R.id.rlRegisterTargetGoogle);
        // The profile is saved in the background; the screen goes away before the main thread hears of it.
        waitFor(() -> tasks.runAll() >= 0 && !loadStringFromSettings("profile_name").isEmpty());
        // Destroys the screen through the kept controller, then runs what the background save
        // posted to the main looper; the test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
