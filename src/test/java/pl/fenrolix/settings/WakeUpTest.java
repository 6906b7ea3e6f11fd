/*
 * Tests the Wake-up settings: one tap each changes the weekday and weekend hours, and Save sends
 * and stores them. The dashboard's plan for the next weekday and the next weekend day must then
 * pick them up. Local values are HH:mm and the server's are HH:mm:ss. The plan's wake-up time is
 * read from DatabaseManager's day scenario.
 */
package pl.fenrolix.settings;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.DayScenario;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Weekday and weekend wake-up hours are sent and saved, and the day plan follows them. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest extends SettingsTestBase {

    @Test
    public void wakeUpHoursAreSentSavedAndThePlanFollows() throws Exception {
        MainActivity main = openSettings("wake@example.com");
        openRow(main, "Wake-up");
        main.findViewById(R.id.imgvRegisterWakeUpWeekPlus).performClick();
        main.findViewById(R.id.imgvRegisterWakeUpWeekendMinus).performClick();
        // Lets pending main-looper work from the taps run before Save reads the pickers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main);
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("07:15", FenrolixApplication.loadStringFromSettings("wake_up_week"));
        assertEquals("08:45", FenrolixApplication.loadStringFromSettings("wake_up_weekend"));
        JSONObject server = call("GET", "/api/user/settings", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONObject("data");
        // Monday and Saturday stand for the weekday and weekend fields.
        assertEquals("07:15:00", server.getString("wake_up_time_monday"));
        assertEquals("08:45:00", server.getString("wake_up_time_saturday"));

        main.findViewById(R.id.llDrawerDashboard).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        String weekday = nextDay(false), weekend = nextDay(true);
        // The plan refreshes asynchronously, so both days are polled until they hold the new
        // hours.
        waitFor(() -> wakeUp(weekday).equals("07:15:00") && wakeUp(weekend).equals("08:45:00"));
    }

    /**
     * Starts at tomorrow and steps one day at a time until the weekend flag matches, so today is
     * never returned.
     */
    private static String nextDay(boolean weekend) {
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (DateUtils.isWeekend(day) != weekend);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String wakeUp(String day) {
        DayScenario scenario = DatabaseManager.getInstance().getScenarioForDay(day);
        // Returning an empty string while the day has no plan keeps the poll from failing on null.
        return scenario == null ? "" : scenario.getWakeUp();
    }
}
