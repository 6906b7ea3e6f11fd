package pl.fenrolix.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;

import static org.robolectric.Shadows.shadowOf;

/** The settings area's steps: a logged-in user opens Settings from the main screen's drawer, a row, the Save action. */
abstract class SettingsTestBase extends AppTestBase {


    /** Logs a new account in and opens Settings from the main screen's drawer. */
    static MainActivity openSettings(String email) throws Exception {
        MainActivity main = openMain(email);
        main.findViewById(R.id.rlDrawerSettings).performClick();
        // The settings list being present means Settings is shown.
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        return main;
    }

    /** Logs a new account in and opens the main screen; returns once it has stored the week's plan and set a reminder. */
    static MainActivity openMain(String email) throws Exception {
        createAccountAndLogIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for tomorrow's plan, which shows the plan stored reaches past today, and for a
        // reminder to be set.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        waitFor(() -> DatabaseManager.getInstance().getScenarioForDay(day) != null && reminder() != null);
        return main;
    }

    static void openRow(MainActivity main, String row) {
        shadowOf((ListView) main.findViewById(R.id.lvSettingsList)).clickFirstItemContainingText(row);
        // The list disappears once the row's own screen replaces it.
        waitFor(() -> main.findViewById(R.id.lvSettingsList) == null);
    }

    /** Taps the toolbar action with this id (the screens' Save is an action view under R.integer.menu_id). */
    static void tapAction(MainActivity main, int id) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The toolbar menu is filled after the screen is shown, so the item may not exist yet.
        waitFor(() -> toolbar.getMenu().findItem(id) != null);
        MenuItem item = toolbar.getMenu().findItem(id);
        // An action view handles its own clicks, which performIdentifierAction would not reach;
        // plain items go through the menu.
        if (item.getActionView() != null) {
            item.getActionView().performClick();
        } else {
            toolbar.getMenu().performIdentifierAction(id, 0);
        }
    }

    static void save(MainActivity main) {
        tapAction(main, main.getResources().getInteger(R.integer.menu_id));
    }

    /** The next reminder the app has set, or null. */
    static ScheduledAlarm reminder() {
        AlarmManager alarms = (AlarmManager) FenrolixApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Peeking leaves the alarm scheduled, so repeated calls see the same one.
        return shadowOf(alarms).peekNextScheduledAlarm();
    }
}
