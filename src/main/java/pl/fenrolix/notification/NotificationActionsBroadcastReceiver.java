/*
 * Handles taps on the action buttons of meal and workout reminder notifications. An intent with a
 * label and a later-offset extra re-arms an alarm for that label. An intent with only a label
 * reports the item as done to the server; on success it stores the returned current day,
 * serialized, under the settings key the watch provider reads. In both label cases the phone
 * notification and any stored watch rich notification are dismissed 800 ms later. An intent
 * without a label resets the notifications through the manager instead.
 */
package pl.fenrolix.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.enums.WorkoutType;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.CurrentDayData;
import pl.fenrolix.net.requests.MealStatusRequest;
import pl.fenrolix.net.requests.WorkoutStatusRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ObjectSerializer;

public class NotificationActionsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Request code for the re-armed alarm. With FLAG_UPDATE_CURRENT and the same target component,
     * each snooze updates one shared pending intent, so set() replaces the earlier alarm and at
     * most one snoozed reminder from here is pending.
     */
    private static final int NOTIFY_ID = 102;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Falls back to -1 when the extra is absent; this is the id cancelled in the delayed
        // dismissal below.
        final int id = intent.getIntExtra("notification_id", -1);

        // Intents without a label skip both the alarm and the server calls and go to the reset
        // branch at the bottom.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notification_label")) {

            final String label = intent.getStringExtra("notification_label");
            if (intent.getExtras().containsKey("notification_later_offset")) {

                // The value goes straight to AlarmManager as the trigger time, so it must be an
                // absolute epoch time in milliseconds, not a delay from now.
                long timeMillis = intent.getLongExtra("notification_later_offset", -1);

                final Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
                myIntent.setFlags(0);
                // The re-armed intent carries the same label and trigger time, so the alarm
                // receiver gets both values when it fires.
                myIntent.putExtra("notification_label", label);
                myIntent.putExtra("notification_time_millis", timeMillis);
                myIntent.putExtra("notification_later_offset", 0);

                AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFY_ID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // RTC_WAKEUP wakes the device at that wall-clock time; since KitKat the platform
                // may batch set() alarms and fire them slightly later.
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
            } else {

                // The workout label is matched by its enum name; every other label is treated as a
                // meal type and passed on as that meal's type string.
                if (label.equals(ScenarioMealType.WORKOUT.getName()) ){
                    FenrolixApplication.addTrack(context, R.string.mix_panel_done_notify);
                    sendWorkoutStatus(context);
                } else {
                    FenrolixApplication.addTrack(context, R.string.mix_panel_eaten_notify);
                    sendMealStatus(context, label);
                }
            }

            // The Handler binds to the looper of the thread running onReceive, so the dismissal
            // runs on that thread 800 ms after the status request has been queued.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.cancel(id);

                    //SAMSUNG
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final SrnRichNotificationManager mSrnRichNotificationManager;
                        mSrnRichNotificationManager =
                                new SrnRichNotificationManager(context);


                        String uuid = FenrolixApplication.loadStringFromSettings("gear_uuid");

                        // UUID.fromString throws IllegalArgumentException if the stored text is
                        // not in UUID form; an empty value skips the dismissal entirely.
                        if (mSrnRichNotificationManager != null && !TextUtils.isEmpty(uuid)) {

                            // start() must come before dismiss() and stop() after it, so the
                            // manager is only connected for this single call.
                            mSrnRichNotificationManager.start();
                            mSrnRichNotificationManager.dismiss(UUID.fromString(uuid));

                            // Clearing the key means a later tap finds an empty id and does not
                            // try to dismiss the same watch notification again.
                            FenrolixApplication.saveToSettings("gear_uuid", "");

                            mSrnRichNotificationManager.stop();
                        }
                    }
                }
            }, 800);
        } else {
            // A label-less intent makes no server call; the reset is done by the manager
            // singleton.
            FenrolixManager.getInstance(context).resetNotifications();
        }

    }

    /**
     * Reports a meal as eaten on time, with free users reported as having eaten another meal and
     * others as having eaten the planned meal. The PUT is queued on the application's shared
     * Volley queue and runs asynchronously, so this method returns before the server answers.
     */
    private void sendMealStatus(final Context context, final String type){

        String appType = FenrolixApplication.loadStringFromSettings("app_premium", context);

        ScenarioMealStatus scenarioMealStatus;
        if (appType.equals(PaymentsType.FREE.getName())){
            scenarioMealStatus = ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME;
        } else {
            scenarioMealStatus = ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME;
        }
        JSONObject object = MealStatusRequest.getJson(scenarioMealStatus, type, context);
        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.mealplanner.example/api/meals/current_day/meal_status", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The item is recorded as done locally only after the server has accepted the
                // status.
                DatabaseManager manager = DatabaseManager.getInstance();
                manager.insertItemDone(type);

                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                // Gson parses the response text into CurrentDayData; pretty printing only affects
                // Gson's output, not parsing.
                CurrentDayData currentDayData = gson.fromJson(response.toString(), CurrentDayData.class);

                saveCurrentDay(currentDayData.getCurrentDay());
            }
        }, new Response.ErrorListener() {
            // No local record is written on failure, and no retry is started here.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token and device time
                // are read at send time, not at queue time.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Follows the same flow as sendMealStatus, but always sends COMPLETED for the current day's
     * workout and records the workout label locally.
     */
    private void sendWorkoutStatus(final Context context){
        JSONObject object = WorkoutStatusRequest.getJson(WorkoutType.COMPLETED, context);
        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.mealplanner.example/api/workouts/current_day/workout_status", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                DatabaseManager manager = DatabaseManager.getInstance();
                manager.insertItemDone(ScenarioMealType.WORKOUT.getName());

                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                CurrentDayData currentDayData = gson.fromJson(response.toString(), CurrentDayData.class);


                saveCurrentDay(currentDayData.getCurrentDay());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Stores the day under the key that the watch provider's CURRENT_DAY branch reads. If
     * serialization gives an absent Optional, the previous stored value is kept.
     */
    private void saveCurrentDay(CurrentDay currentDay){
        Optional<String> stringOptional = ObjectSerializer.getInstance().serialize(currentDay);
        if (stringOptional.isPresent()){
            FenrolixApplication.saveToSettings("gear_current_day", stringOptional.get());
        }
    }

}
