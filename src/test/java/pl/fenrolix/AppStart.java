package pl.fenrolix;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): runs the app as Android would under Robolectric — FenrolixApplication, then the
 * manifest's launcher activity — against the stand-in backend, prints the texts on the screen and writes
 * target/start.png. With -Dstart.account=email:password it first makes that account and logs in, and follows the
 * launcher on to the main screen. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // -Dstart.account=email:password: the account is made through the backend and logged in on the app's own
        // log-in screen first, so the launcher goes on to the main screen
        String account = System.getProperty("start.account", "");
        // Split at the first colon, so the password may contain colons. Without a colon, no
        // account is made and the launcher shows its first screen.
        if (account.contains(":")) {
            String email = account.substring(0, account.indexOf(':')), password = account.substring(account.indexOf(':') + 1);
            createAccount(email, password);
            logIn(email, password);
        }
        // Class.forName in run needs the launch intent to name an explicit component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = run(launch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Follows one hop only: a launcher that finished itself after starting another activity is
        // replaced by that activity.
        if (activity.isFinishing() && next != null) {
            activity = run(next);
        }
        System.out.println("backend: " + backend.url());
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : shownTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("screenshot: " + screenshot(activity, "start").getAbsolutePath());
    }

    /** Starts the intent's activity and runs the app's threads for start.waitMillis. */
    @SuppressWarnings("unchecked")
    private static Activity run(Intent intent) throws Exception {
        // Runs for a fixed time instead of waiting for a condition. Each 100 ms slice of the main
        // looper is followed by 50 ms of sleep, so replies from other threads can be posted
        // (default 3000 ms).
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("start.waitMillis", 3000);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return activity;
    }
}
