package pl.fenrolix.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.ItemDone;
import pl.fenrolix.utils.DateUtils;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the background tests: a logged-in user whose main screen stored the week's plan, and the alarms set. */
abstract class BackgroundTestBase extends AppTestBase {

    private static final String[] LABELS = {"afternoon_snack", "appetizer", "breakfast", "brunch", "dinner", "lunch", "workout"};


    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Custom reminders as the settings screen stores them: only this label, so many minutes ahead. */
    static void onlyReminder(String label, int minutes) {
        // Wait for the first-start defaults before writing, so these values are written after
        // them.
        waitFor(() -> FenrolixApplication.loadFromSettings("notification_offset_workout").isPresent());
        FenrolixApplication.saveToSettings("notification_standard", false);
        for (String each : LABELS) {
            // -1 turns a label's reminder off, so only the chosen label can be scheduled.
            FenrolixApplication.saveToSettings("notification_offset_" + each, each.equals(label) ? minutes : -1);
        }
    }

    /** A new account logs in and opens the main screen, which stores the week's plan and sets the next reminder. */
    static MainActivity openMainScreen(String email, String label, int minutes) throws Exception {
        return openMainScreen(email, label, minutes, false);
    }

    /** As above; a paid account when the test itself pays (the main screen then reads the status as premium). */
    static MainActivity openMainScreen(String email, String label, int minutes, boolean paid) throws Exception {
        createAccountAndLogIn(email);
        onlyReminder(label, minutes);
        if (paid) {
            // Needs the token saved by logIn, so this call must come after createAccountAndLogIn.
            backend.makePaid(FenrolixApplication.loadUserToken());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The premium status is read first, then the reminder label, so the plan and alarm are set
        // before the test uses them.
        waitFor(() -> FenrolixApplication.loadStringFromSettings("app_premium").equals(paid ? "premium" : "free"));
        waitFor(() -> label.equals(reminderLabel()));
        return main;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ScheduledAlarm reminder() {
        return alarms().peekNextScheduledAlarm();
    }

    /** The label of the next reminder set, or null when none is set. */
    static String reminderLabel() {
        return reminder() == null ? null : intentOf(reminder()).getStringExtra("notification_label");
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The alarm's time to the minute (the app keeps the milliseconds of the moment it computed it). */
    static long minuteOf(ScheduledAlarm alarm) {
        // Example: 12:07:31.456 becomes 12:07:00.000.
        return alarm.getTriggerAtMs() / 60000 * 60000;
    }

    /** The first weekday (or weekend day) from today at hh:mm that is still ahead. */
    static long nextAt(boolean weekend, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Moves forward a day at a time until the weekend/weekday kind matches and the time is
        // strictly after now. Example: Friday 10:00 asked for the weekend at 09:00 gives Saturday
        // 09:00.
        while (DateUtils.isWeekend(at) != weekend || !at.after(Calendar.getInstance())) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }

    /** Whether the app recorded the item as done today. */
    static boolean isDoneToday(String label) {
        for (ItemDone done : DatabaseManager.getInstance().getItemsDoneForDay(DateUtils.getCurrentDate())) {
            if (done.getType().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Today's lunch status as the backend keeps it. */
    static String lunchStatusOnServer() throws Exception {
        JSONArray meals = call("GET", "/api/scenarios/current_day", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONObject("data").getJSONObject("scenario").getJSONArray("meals");
        for (int i = 0; i < meals.length(); i++) {
            JSONObject meal = meals.getJSONObject(i);
            if (meal.getString("meal_label").equals("lunch")) {
                // Null when lunch has no status. The method also returns null when the day has no
                // lunch.
                return meal.optString("status", null);
            }
        }
        return null;
    }
}
