/*
 * Tests the Notifications settings: switching to per-meal offsets with one choice per spinner, and
 * the standard "no notifications" choice. After saving, the per-label offsets in
 * FenrolixApplication's settings are checked. Then the next alarm is read from AlarmManager's
 * shadow, whose PendingIntent carries the meal label. One test seeds the settings first and checks
 * which standard option the panel shows.
 */
package pl.fenrolix.settings;

import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Standard or per-meal reminder offsets are saved and the next reminder is scheduled from them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends SettingsTestBase {

    /**
     * LABELS is index-aligned with SPINNERS: the label at i names the spinner at i, so both arrays
     * must keep the same order.
     */
    private static final String[] LABELS = {"afternoon_snack", "appetizer", "breakfast", "brunch", "dinner", "lunch", "workout"};
    private static final int[] SPINNERS = {R.id.sAfternoonSnack, R.id.sAppetizer, R.id.sBreakfast, R.id.sBrunch, R.id.sDinner,
            R.id.sLunch, R.id.sWorkout};

    @Test
    public void perMealOffsetsAreSavedAndNextReminderFollowsThem() throws Exception {
        MainActivity main = openSettings("custom@example.com");
        openRow(main, "Notifications");
        // Turns standard mode off, as the saved "false" below confirms, and exposes the spinners.
        main.findViewById(R.id.scNotifications).performClick();
        for (int i = 0; i < SPINNERS.length; i++) {
            ((Spinner) main.findViewById(SPINNERS[i])).setSelection(LABELS[i].equals("breakfast") ? 2 : 4);
        }
        save(main);
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        assertEquals("false", FenrolixApplication.loadStringFromSettings("notification_standard"));
        assertEquals(10, FenrolixApplication.loadIntegerFromSettings("notification_offset_breakfast"));
        assertEquals(-1, FenrolixApplication.loadIntegerFromSettings("notification_offset_lunch"));

        // Breakfast starts the day, so its reminder is set 10 minutes before that day's wake-up.
        waitFor(() -> reminder() != null && "breakfast".equals(label(reminder())));
        Calendar breakfast = Calendar.getInstance();
        // The trigger lies in the future. Adding the 10-minute offset back gives the wake-up time
        // of the day it falls on.
        assertTrue(reminder().getTriggerAtMs() > breakfast.getTimeInMillis());
        breakfast.setTimeInMillis(reminder().getTriggerAtMs() + 10 * 60000);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(breakfast.getTime());
        String wakeUp = DatabaseManager.getInstance().getScenarioForDay(day).getWakeUp();
        // getWakeUp holds seconds, so only its HH:mm part is compared.
        assertEquals(wakeUp.substring(0, 5), new SimpleDateFormat("HH:mm").format(breakfast.getTime()));
    }

    @Test
    public void standardNoNotificationsTurnsEveryReminderOff() throws Exception {
        MainActivity main = openSettings("standard@example.com");
        openRow(main, "Notifications");
        main.findViewById(R.id.rlNotificationNo).performClick();
        save(main);
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        for (String label : LABELS) {
            assertEquals(-1, FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label));
        }
        // With every offset at -1, no alarm remains scheduled.
        assertNull(reminder());
    }

    @Test
    public void standardPanelFallsBackTo30WhenOnlyLunchDiffers() throws Exception {
        MainActivity main = openSettings("mixed@example.com");
        FenrolixApplication.saveToSettings("notification_standard", false);
        for (String label : LABELS) {
            // Six labels get 10 and lunch gets 60, so the offsets are not all equal. The panel is
            // expected to check 30, not the 10 that most of them share.
            FenrolixApplication.saveToSettings("notification_offset_" + label, label.equals("lunch") ? 60 : 10);
        }
        openRow(main, "Notifications");
        assertTrue(((CompoundButton) main.findViewById(R.id.rlNotification30)).isChecked());
        assertFalse(((CompoundButton) main.findViewById(R.id.rlNotification10)).isChecked());
    }

    private static String label(ScheduledAlarm alarm) {
        // The label is read from the intent saved in the alarm's PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_label");
    }
}
