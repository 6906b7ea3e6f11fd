/*
 * Tests push registration with and without Play services. The first test installs two Google
 * packages into Robolectric's package manager and starts the intro screen. It then waits until
 * GcmCredentialsManager holds a registration id, logs in a new account and checks that the backend
 * received that id. The second test runs without those packages and checks that no id is stored
 * and that the backend records no_key for the account.
 */
package pl.fenrolix.background;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.net.push.GcmCredentialsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Where Play services are present the app registers for push at start and sends the key at the next log-in. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestBase {

    @Test
    public void withPlayServicesTheKeyIsStoredAndSentAtTheNextLogIn() throws Exception {
        // Installed before the intro screen is built, because registration is attempted when the
        // app starts.
        installGooglePackage("com.google.android.gms", 8487000);
        installGooglePackage("com.android.vending", 80000000);
        Robolectric.buildActivity(IntroActivity.class).setup();
        waitFor(() -> GcmCredentialsManager.getInstance().getRegistrationId().isPresent());
        String key = GcmCredentialsManager.getInstance().getRegistrationId().get();
        assertFalse(key.isEmpty());

        createAccountAndLogIn("push@example.com");
        assertEquals(key, backend.pushKey("push@example.com"));
    }

    @Test
    public void withoutPlayServicesNothingIsStoredAndLogInSendsNoKey() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> shownTexts(intro.getWindow().getDecorView()).contains("Log in"));  // past the splash: the check is over
        // An empty string means nothing was saved under registration_id.
        assertEquals("", FenrolixApplication.loadStringFromSettings("registration_id"));

        createAccountAndLogIn("nopush@example.com");
        assertEquals("no_key", backend.pushKey("nopush@example.com"));
    }

    /** A Google package as a phone with Play services has it, signed with the certificate Play services' own check knows. */
    private static void installGooglePackage(String name, int versionCode) throws Exception {
        // Reflection reads a static certificate array from a Play services class along with its
        // elements' getBytes method; the first element's bytes become the installed package's
        // signature.
        Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        // Robolectric's shadow package manager then reports the package as installed, with the
        // given version code and enabled application info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
