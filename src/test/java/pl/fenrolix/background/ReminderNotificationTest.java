/*
 * Robolectric tests of the reminder path from alarm to notification. Each test calls
 * openMainScreen from BackgroundTestBase with a meal label and an offset in minutes, then fires
 * the scheduled alarm through the shadow AlarmManager. It then inspects the phone notification
 * kept under id 44 and the copy stored for the watch under the UUID in the gear_uuid setting.
 * Actions on either device are sent as PendingIntents or performed directly, and waitFor polls
 * until the background work shows up locally or on the server. The PendingIntent shadow is
 * registered for the whole class, so every broadcast intent is snapshotted when it is created.
 */
package pl.fenrolix.background;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The reminder alarm shows the notification and sets the next one; Done and Remind later; the watch's copy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderNotificationTest.SnapshotPendingIntent.class)
public class ReminderNotificationTest extends BackgroundTestBase {

    /** Android keeps a copy of the intent a PendingIntent is made from; Robolectric keeps the object, which the app changes after. */
    @Implements(PendingIntent.class)
    public static class SnapshotPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // Because the intent is copied here, later changes to the caller's Intent object
            // cannot change what an existing PendingIntent delivers; the request code and flags
            // pass through unchanged.
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    /**
     * Firing the one scheduled reminder consumes it, so reminder() returns null at once.
     * Notification 44 then appears with two actions, its content intent opens MainActivity, and a
     * reminder for lunch is scheduled again.
     */
    @Test
    public void alarmShowsReminderOnPhoneAndWatchAndSetsTheNextOne() throws Exception {
        openMainScreen("alarm@example.com", "lunch", 30, true);
        alarms().fireAlarm(reminder());
        assertNull(reminder());
        Notification shown = shownReminder();
        assertEquals("Your lunch in 30 minutes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Eaten", shown.actions[0].title.toString());
        assertEquals("Remind me later", shown.actions[1].title.toString());
        shown.contentIntent.send();
        // An always-true waitFor is used to let the queued send run before the next started
        // activity is read.
        waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "lunch".equals(reminderLabel()));

        // The watch shows it too; its Done button marks the meal (a paid account's recommended meal).
        SrnRichNotification onWatch = onWatch();
        assertEquals("Your lunch in 30 minutes", onWatch.getTitle());
        assertEquals(2, onWatch.getActions().size());
        // perform runs against the application context, like the button on the watch; the test
        // then waits for the local done-for-today record before it reads the server status.
        onWatch.getActions().get(0).perform(app());
        waitFor(() -> isDoneToday("lunch"));
        assertEquals("eaten_fenrolix_meal_on_time", lunchStatusOnServer());
    }

    /**
     * The watch id is read before the Done action so that the watch map can be checked for removal
     * afterwards. Done must report the status and also clear both the phone notification and the
     * watch copy.
     */
    @Test
    public void doneSendsTheStatusAndRecordsItSoTheReminderIsNotShownAgain() throws Exception {
        openMainScreen("done@example.com", "lunch", 30);
        alarms().fireAlarm(reminder());
        Notification shown = shownReminder();
        UUID watchId = UUID.fromString(FenrolixApplication.loadStringFromSettings("gear_uuid"));
        shown.actions[0].actionIntent.send();
        waitFor(() -> isDoneToday("lunch"));
        assertEquals("eaten_other_meal_on_time", lunchStatusOnServer());  // a free account's meal counts as another one
        // Idling the main looper for a second lets any delayed cancellation run before
        // notification 44 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications()).getNotification(44));
        assertFalse(SrnRichNotificationManager.getNotificationsOnWatch().containsKey(watchId));

        // A new reminder is still scheduled after Done, but firing it must not post notification
        // 44 again, because lunch is recorded as done for today.
        waitFor(() -> reminder() != null);
        alarms().fireAlarm(reminder());
        waitFor(() -> reminder() != null);
        assertNull(shadowOf(notifications()).getNotification(44));
    }

    /**
     * Remind later from either device sets a wake-up alarm at the meal time itself, which is the
     * first reminder's minute plus the 30-minute offset; for example, a first reminder at 12:00
     * gives a later alarm at 12:30.
     */
    @Test
    public void remindLaterFromPhoneOrWatchComesBackAtTheMealTime() throws Exception {
        openMainScreen("later@example.com", "lunch", 30);
        ScheduledAlarm first = reminder();
        long mealTime = minuteOf(first) + TimeUnit.MINUTES.toMillis(30);
        alarms().fireAlarm(first);
        shownReminder().actions[1].actionIntent.send();
        waitFor(() -> later() != null);
        assertEquals(mealTime, minuteOf(later()));
        // Pressing Remind later again on the watch must not move the alarm that the phone already
        // set.
        onWatch().getActions().get(1).perform(app());
        waitFor(() -> true);
        assertEquals(mealTime, minuteOf(later()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications()).getNotification(44));
        // When the later alarm fires, the notification comes back with the meal-time text and a
        // single action.
        alarms().fireAlarm(later());
        Notification again = shownReminder();
        assertEquals("Time for lunch", again.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, again.actions.length);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification shownReminder() {
        // Polls until notification 44 is posted, then reads it again to return it.
        waitFor(() -> shadowOf(notifications()).getNotification(44) != null);
        return shadowOf(notifications()).getNotification(44);
    }

    private static SrnRichNotification onWatch() {
        // Looks up the watch copy by the UUID that the app stored under the gear_uuid setting.
        return SrnRichNotificationManager.getNotificationsOnWatch().get(UUID.fromString(FenrolixApplication.loadStringFromSettings("gear_uuid")));
    }

    /** The remind-later alarm (it wakes the device). */
    private static ScheduledAlarm later() {
        // The regular reminder is scheduled as RTC, so the first RTC_WAKEUP alarm is taken as the
        // remind-later one; null means none is set.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.RTC_WAKEUP) {
                return alarm;
            }
        }
        return null;
    }
}
