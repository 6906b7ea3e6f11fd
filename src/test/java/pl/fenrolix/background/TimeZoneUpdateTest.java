/*
 * After logging in, the test moves the JVM and Joda default zones to a distant zone and confirms
 * the server rejects a settings request with status code 25. It then starts MainActivity and polls
 * until the same request succeeds. The finally block restores both defaults so that later tests
 * run in the original zone.
 */
package pl.fenrolix.background;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The main screen tells the server the device's time zone, which the server checks the device clock against. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneUpdateTest extends AppTestBase {

    @Test
    public void mainScreenSendsTheDeviceTimeZone() throws Exception {
        TimeZone home = TimeZone.getDefault();
        createAccountAndLogIn("zone@test.example");
        String token = FenrolixApplication.loadUserToken();
        // When the device is already in the first zone the other one is chosen, so the travel zone
        // always differs from home.
        TimeZone travel = TimeZone.getTimeZone(home.getID().equals("Pacific/Kiritimati") ? "Pacific/Honolulu" : "Pacific/Kiritimati");
        TimeZone.setDefault(travel);
        // Joda keeps its own default zone, so it is set alongside the java.util one.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(travel));
        try {
            try {
                call("GET", "/api/user/settings", "X-Access-Token", token, null);
                fail("the clock of the new zone was accepted before the zone was sent");
            } catch (IllegalStateException e) {
                // The exception message carries the server's JSON body, and code 25 is the
                // rejection expected before the zone is sent.
                assertTrue(e.getMessage(), e.getMessage().contains("\"status_code\":25"));
            }
            Robolectric.buildActivity(MainActivity.class).setup();
            // Retries until a call stops throwing IllegalStateException, which happens once the
            // main screen has sent the new zone.
            waitFor(() -> {
                try {
                    call("GET", "/api/user/settings", "X-Access-Token", token, null);
                    return true;
                } catch (IllegalStateException e) {
                    return false;
                }
            });
        } finally {
            TimeZone.setDefault(home);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(home));
        }
    }
}
