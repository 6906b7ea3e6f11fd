package pl.fenrolix.background;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.utils.DateUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("w11a@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DatabaseManager.getInstance().getScenarioForDay(DateUtils.getCurrentDate()) != null);
        Thread.sleep(2000);
        waitFor(() -> true);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            System.out.println("ALARM " + a.getType() + " " + new java.util.Date(a.getTriggerAtMs()) + " " + shadowOf(a.operation).getSavedIntent().getExtras());
        }
        System.out.println("TEXTS " + shownTexts(main.getWindow().getDecorView()));
        System.out.println("PLANSET " + DateUtils.isPlanSetToday() + " premium=" + FenrolixApplication.loadStringFromSettings("app_premium"));
    }
}
