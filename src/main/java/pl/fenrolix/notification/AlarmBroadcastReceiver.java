/*
 * Shows the reminder for the alarm that FenrolixManager arms. It reads the label and alarm time
 * from the extras and, unless an item of that type is already done today, builds the text from the
 * label's display name and its minute offset. It then adds "done" and "remind later" actions as
 * conditions allow and posts the notification under a fixed ID, also sending a Samsung rich
 * notification on KitKat and newer. Whether or not anything was shown, it then asks
 * FenrolixManager to arm the next alarm, since FenrolixManager keeps only one alarm pending.
 */
package pl.fenrolix.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.ItemDone;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.rich.RichNotification;
import pl.fenrolix.utils.DateUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * One fixed ID for every reminder, so a new reminder replaces any still showing; the ID is
     * also passed to the action receiver in the extras.
     */
    private static final int NOTIFICATION_ID = 44;
    /**
     * Set only on KitKat and newer, in onReceive; the later version and null checks decide whether
     * a rich notification is sent and the manager stopped.
     */
    private SrnRichNotificationManager mRichNotificationManager;

    /**
     * True when any ItemDone stored for the current date has a type equal to the label; an empty
     * list gives false, so the reminder is shown.
     */
    private boolean isDone(String label) {
        DatabaseManager manager = DatabaseManager.getInstance();
        List<ItemDone> itemsDones = manager.getItemsDoneForDay(DateUtils.getCurrentDate());

        for (ItemDone itemDone : itemsDones) {
            if (itemDone.getType().equals(label)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the label with each ScenarioMealType name in turn; a label matching none of them,
     * LUNCH included, falls through to the lunch string, and a null label throws
     * NullPointerException at the first equals.
     */
    private String getName(String label, Context context) {
        String name;
        if (label.equals(ScenarioMealType.AFTERNOON_SNACK.getName())) {
            name = context.getResources().getString(R.string.dashboard_afternoon_snack);
        } else if (label.equals(ScenarioMealType.APPETIZER.getName())) {
            name = context.getResources().getString(R.string.dashboard_appetizer);
        } else if (label.equals(ScenarioMealType.APPETIZER1.getName())) {
            name = context.getResources().getString(R.string.dashboard_appetizer1);
        } else if (label.equals(ScenarioMealType.BREAKFAST.getName())) {
            name = context.getResources().getString(R.string.dashboard_breakfast);
        } else if (label.equals(ScenarioMealType.BRUNCH.getName())) {
            name = context.getResources().getString(R.string.dashboard_brunch);
        } else if (label.equals(ScenarioMealType.CRISIS_MEAL.getName())) {
            name = context.getResources().getString(R.string.dashboard_crisis_meal);
        } else if (label.equals(ScenarioMealType.DINNER.getName())) {
            name = context.getResources().getString(R.string.dashboard_dinner);
        } else if (label.equals(ScenarioMealType.WORKOUT.getName())) {
            name = context.getResources().getString(R.string.dashboard_workout);
        } else {
            name = context.getResources().getString(R.string.dashboard_lunch);
        }

        return name;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An SsdkUnsupportedException from initialize is ignored; the manager is still created and
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Srn srn = new Srn();
            try {
                srn.initialize(context);
            } catch (SsdkUnsupportedException e) {
            }

            mRichNotificationManager = new SrnRichNotificationManager(context);

            if (mRichNotificationManager != null) {
                mRichNotificationManager.start();
            }
        }

        // getExtras must not be null here; both values are set by FenrolixManager.setAlarm, and
        // millis is the alarm's trigger time in epoch milliseconds.
        Bundle extras = intent.getExtras();
        final String label = extras.getString("notification_label");
        long millis = extras.getLong("notification_time_millis");

        if (!isDone(label)) {
            int offset;
            // An intent carrying notification_later_offset, the extra given to the "remind later"
            // action below, counts as due now with offset 0; otherwise the minutes come from the
            // setting named "notification_offset_" plus the label.
            if (extras.containsKey("notification_later_offset")) {
                offset = 0;
            } else {
                offset = FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, context);
            }

            String meal = getName(label, context);
            meal = meal.toLowerCase();

            // Uses contains rather than equals, so any label that includes the workout name gets
            // the workout wording.
            boolean workout = label != null && label.contains(ScenarioMealType.WORKOUT.getName());

            String text;
            // A positive offset fills the "before" template with the meal, the number and the
            // minutes plural chosen for that number (for example 1 versus 15); an offset of zero
            // or less uses the "now" template with the meal only.
            if (offset > 0) {
                if (workout) {
                    text = context.getResources().getString(R.string.notification_workout_before, meal, offset,
                            context.getResources().getQuantityString(R.plurals.minutes, offset));
                } else {
                    text = context.getResources().getString(R.string.notification_meal_before, meal, offset,
                            context.getResources().getQuantityString(R.plurals.minutes, offset));
                }
            } else {
                if (workout) {
                    text = context.getResources().getString(R.string.notification_workout_now, meal);
                } else {
                    text = context.getResources().getString(R.string.notification_meal_now, meal);
                }
            }

            Intent openAppIntent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // One intent backs both actions. A PendingIntent keeps the intent as it was when
            // created, and extras are ignored in intent matching, so the done action (request code
            // 1) is made before notification_later_offset is added, and the distinct request codes
            // keep the two actions apart.
            Intent eatIntent = new Intent(context, NotificationActionsBroadcastReceiver.class);

            eatIntent.putExtra("notification_label", label);
            eatIntent.putExtra("notification_id", NOTIFICATION_ID);

            // A 320 by 320 bitmap in a single light colour serves as the wearable background.
            Bitmap background = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            background.eraseColor(Color.rgb(245, 244, 241));

            // DEFAULT_ALL turns on every default: sound, vibration and lights.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(contentIntent);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

            if (wearableExtender != null) {
                wearableExtender.setBackground(background);
                builder.extend(wearableExtender);
            }

            // The done action appears only when the offset is under 60 minutes and
            // DateUtils.isPlanSetToday() holds; for example, an offset of 90 gets no done action.
            if (offset < 60 && DateUtils.isPlanSetToday()) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, eatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(R.drawable.ic_action_done, context.getResources()
                        .getString(workout ? R.string.dashboard_done_workout : R.string.dashboard_done_meal), pendingIntent);
            }

            // The later reminder targets the actual event time, the alarm time plus the offset;
            // for example an offset of 15 adds 900000 ms.
            if (offset > 0) {
                eatIntent.putExtra("notification_later_offset", millis + TimeUnit.MINUTES.toMillis(offset));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, eatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(R.drawable.ic_action_remind_later, context.getResources().getString(R.string.notification_later), pendingIntent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(context.getResources().getColor(R.color.main_green));
            }

            // millis passed on here is the alarm time; the rich notification adds the offset itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mRichNotificationManager != null) {
                RichNotification richNotification = new RichNotification(context);
                showRichNotification(richNotification, workout, offset, label, meal, NOTIFICATION_ID, millis);
            }

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(NOTIFICATION_ID, builder.build());
        }

        // Runs even when the item was already done, so the next alarm is still scheduled.
        FenrolixManager.getInstance(context).setNextNotification();

        // stop is attempted whenever a manager exists, and any exception it throws is logged, not
        // rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mRichNotificationManager != null) {
            try {
                mRichNotificationManager.stop();
            } catch (Exception e) {
                Log.e(FenrolixApplication.TAG, e.getMessage());
            }
        }
    }

    /**
     * Posts the rich notification and stores the value that notify returns, as a string, under
     * "gear_uuid", overwriting the previous reminder's value.
     */
    private void showRichNotification(RichNotification richNotification, boolean workout, int offset, String label, String meal, int notificationID, long millis) {
        FenrolixApplication.saveToSettings("gear_uuid", mRichNotificationManager
                .notify(richNotification.createRichNoti(workout, offset, label, meal, notificationID, millis)).toString());
    }
}
