/*
 * Checks how the reminder time is derived. Once openMainScreen or onlyReminder sets a single
 * reminder, the expected trigger is the meal's planned time minus the offset, on the next weekday
 * or weekend date that nextAt computes. resetNotifications is called after each change so that the
 * app reschedules, and the test waits for the new label before it reads the alarm. The second test
 * cancels every alarm by hand, then replays the boot and time-zone broadcasts to show the same
 * trigger time comes back.
 */
package pl.fenrolix.background;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.fragments.SettingsAccountFragment;
import pl.fenrolix.notification.AlarmBroadcastReceiver;
import pl.fenrolix.notification.FenrolixManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The next reminder is set from the stored plan, the wake-up times and the offsets; log-out cancels it; boot sets it again. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScheduleTest extends BackgroundTestBase {

    /**
     * A 07:00 wake-up plus 180 minutes puts the snack at 10:00, and a 30-minute offset gives
     * 09:30. The alarm must be a non-waking RTC alarm aimed at AlarmBroadcastReceiver, and it must
     * carry its own trigger time as an extra.
     */
    @Test
    public void nextReminderFollowsPlanAndWakeUpAndIsCancelledOnLogOut() throws Exception {
        // Weekdays: wake-up 07:00, the morning snack 180 minutes later, reminded 30 minutes ahead.
        MainActivity main = openMainScreen("schedule@example.com", "appetizer", 30);
        ScheduledAlarm alarm = reminder();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmBroadcastReceiver.class.getName(), intentOf(alarm).getComponent().getClassName());
        assertEquals(nextAt(false, 9, 30), minuteOf(alarm));
        assertEquals(alarm.getTriggerAtMs(), intentOf(alarm).getLongExtra("notification_time_millis", 0));

        // Weekends: the later plan starts with brunch at the weekend wake-up, 09:00; reminded 10 minutes ahead.
        onlyReminder("brunch", 10);
        // The weekend plan's brunch at 09:00 minus 10 minutes gives 08:50, and exactly one alarm
        // must remain after rescheduling.
        FenrolixManager.getInstance(main).resetNotifications();
        waitFor(() -> "brunch".equals(reminderLabel()));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(nextAt(true, 8, 50), minuteOf(reminder()));
        // Days with no stored plan follow the weekly templates, whichever kind of day the search starts on.
        DatabaseManager.getInstance().clearDatabase();
        // With the local database cleared, the same 08:50 weekend time comes from the weekly
        // template. Switching back to the appetizer reminder must give the weekday 09:30 again.
        FenrolixManager.getInstance(main).resetNotifications();
        waitFor(() -> reminder() != null);
        assertEquals(nextAt(true, 8, 50), minuteOf(reminder()));
        onlyReminder("appetizer", 30);
        FenrolixManager.getInstance(main).resetNotifications();
        waitFor(() -> "appetizer".equals(reminderLabel()));
        assertEquals(nextAt(false, 9, 30), minuteOf(reminder()));

        // Logging out through the account settings screen and its confirmation dialog must finish
        // MainActivity and leave no reminder alarm.
        main.setFragment(new SettingsAccountFragment(), true);
        waitFor(() -> main.findViewById(R.id.rlAccountLogOut) != null);
        main.findViewById(R.id.rlAccountLogOut).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtvDialogLogoutAccept).performClick();
        waitFor(main::isFinishing);
        assertNull(reminder());
    }

    /**
     * Brunch at 09:00 with a 30-minute offset gives 08:30 on the next weekend day.
     */
    @Test
    public void bootOrAClockChangeSetsTheReminderAgain() throws Exception {
        openMainScreen("boot@example.com", "brunch", 30);
        long at = minuteOf(reminder());
        assertEquals(nextAt(true, 8, 30), at);
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (String broadcast : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED}) {
            alarms().getScheduledAlarms().forEach(alarm -> alarmManager.cancel(alarm.operation));  // as a reboot drops them
            assertNull(reminder());
            // Each broadcast on its own must reschedule the same label at the same minute as
            // before.
            app().sendBroadcast(new Intent(broadcast));
            waitFor(() -> reminder() != null);
            assertEquals("brunch", reminderLabel());
            assertEquals(at, minuteOf(reminder()));
        }
    }
}
