/*
 * Arms a single reminder alarm for the earliest upcoming meal or workout. Each label whose offset
 * setting is 0 or more gets a day-by-day search from today. A day with a scenario stored in the
 * database uses that scenario, other days fall back to the weekday or weekend template from
 * settings, and the first computed time later than now wins. Across labels the earliest time is
 * set as an RTC alarm that fires AlarmBroadcastReceiver, which calls setNextNotification again to
 * continue the chain. The search runs in an AsyncTask, the alarm is set in onPostExecute, and all
 * methods share the static context from the latest getInstance call.
 */
package pl.fenrolix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.DayScenario;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioMeal;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ObjectSerializer;

public class FenrolixManager {

    /**
     * Request code shared by setAlarm and cancelNotifications. With the same component and code,
     * and extras ignored in matching, each new PendingIntent made with FLAG_CANCEL_CURRENT cancels
     * the one behind the previous alarm, so only the newest alarm can fire.
     */
    private static final int NOTIFY_ID = 101;
    private static FenrolixManager sInstance;
    /**
     * Static and replaced on every getInstance call; it stays null until the first call, which
     * resetNotifications checks.
     */
    private static Context mContext;

    private FenrolixManager() {
    }

    /**
     * Lazily creates the singleton, then stores the given context even when the instance already
     * exists, so later background work uses the latest caller's context.
     */
    public static FenrolixManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FenrolixManager();
        }

        mContext = context;

        return sInstance;
    }

    /**
     * AlarmBroadcastReceiver reads the label and trigger-time extras set here.
     */
    private void setAlarm(NotificationObject notificationObject) {
        long timeInMillis = notificationObject.getCalendar().getTimeInMillis();

        Intent myIntent = new Intent(mContext, AlarmBroadcastReceiver.class);
        myIntent.setFlags(0);
        myIntent.putExtra("notification_label", notificationObject.getLabel());
        myIntent.putExtra("notification_time_millis", timeInMillis);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, NOTIFY_ID, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC fires at wall-clock time but does not wake a sleeping device, so delivery can wait
        // until the device wakes.
        alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
    }

    /**
     * A stored value of 0 or more enables the label; a negative one such as -1 leaves it out.
     */
    private void checkLabel(String preference, String label, ArrayList<String> possibleLabels) {
        int result = FenrolixApplication.loadIntegerFromSettings(preference, mContext);

        if (result > -1) {
            possibleLabels.add(label);
        }
    }

    /**
     * Seven labels are checked, not CRISIS_MEAL or APPETIZER1; the order matters because
     * getFirstLabelByDate keeps the earlier label when times are equal.
     */
    private ArrayList<String> getPossibleLabels() {
        ArrayList<String> possibleLabels = new ArrayList<String>();

        checkLabel("notification_offset_workout", ScenarioMealType.WORKOUT.getName(), possibleLabels);
        checkLabel("notification_offset_afternoon_snack", ScenarioMealType.AFTERNOON_SNACK.getName(), possibleLabels);
        checkLabel("notification_offset_appetizer", ScenarioMealType.APPETIZER.getName(), possibleLabels);
        checkLabel("notification_offset_lunch", ScenarioMealType.LUNCH.getName(), possibleLabels);
        checkLabel("notification_offset_brunch", ScenarioMealType.BRUNCH.getName(), possibleLabels);
        checkLabel("notification_offset_breakfast", ScenarioMealType.BREAKFAST.getName(), possibleLabels);
        checkLabel("notification_offset_dinner", ScenarioMealType.DINNER.getName(), possibleLabels);

        return possibleLabels;
    }

    /**
     * Builds a year-month-day key with zero-padded parts for the database lookup; MONTH is
     * zero-based, so a MONTH of 2 becomes "03".
     */
    private String getDate(Calendar calendar) {
        String checkDate = "";

        checkDate += calendar.get(Calendar.YEAR) + "-";
        checkDate += getDoubleInt(calendar.get(Calendar.MONTH) + 1) + "-";
        checkDate += getDoubleInt(calendar.get(Calendar.DATE));

        return checkDate;
    }

    private String getDoubleInt(int i) {
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * Returns the first meal whose label name equals label, or null when the scenario has none.
     */
    @Nullable
    private ScenarioMeal containsLabel(Scenario scenario, String label) {
        for (ScenarioMeal scenarioMeal : scenario.getMeals()) {
            if (scenarioMeal.getMealLabel().getName().equals(label)) {
                return scenarioMeal;
            }
        }

        return null;
    }

    /**
     * Walks forward one day at a time from now. With weekend false, days without a stored scenario
     * use the weekday template on weekdays; with weekend true, they use the weekend template on
     * weekend days. Days with a stored scenario are handled the same in both modes. Returns null
     * once the counter passes 7 on a day without a stored scenario and no future time has been
     * found.
     */
    @Nullable
    private Calendar getNextWeekDateOfLabel(String label, boolean weekend) {
        int checked = 0;

        boolean workout = label.equals(ScenarioMealType.WORKOUT.getName());

        // Both templates are deserialized once per search; an absent template disables its branch.
        Optional<Object> scenarioWeek = ObjectSerializer.getInstance().deserialize(FenrolixApplication.loadStringFromSettings("scenario_week", mContext));
        Optional<Object> scenarioWeekend = ObjectSerializer.getInstance().deserialize(FenrolixApplication.loadStringFromSettings("scenario_weekend", mContext));

        DatabaseManager databaseManager = DatabaseManager.getInstance();

        // Starts at the current moment; each computed time overwrites the hour, minute and second
        // of this same calendar, which then advances a day.
        Calendar calendar = Calendar.getInstance();

        while (true) {
            DayScenario dayScenarioDB = databaseManager.getScenarioForDay(getDate(calendar));

            if (dayScenarioDB != null) {
                Optional<Object> dayScenario = ObjectSerializer.getInstance().deserialize(dayScenarioDB.getScenario());
                if (dayScenario.isPresent()) {
                    Scenario scenario = (Scenario) dayScenario.get();

                    if (!workout) {
                        ScenarioMeal scenarioMeal = containsLabel(scenario, label);

                        if (scenarioMeal != null) {
                            // Day plans and the weekend template pass the offset into this helper,
                            // which puts an offset-0 meal at that day's wake-up; the weekday
                            // template subtracts it from the meal offset itself.
                            String time = DateUtils.getTimeWithOffsetForAdjustPlan(scenarioMeal.getMealOffset(), FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), dayScenarioDB.getWakeUp(), mContext);

                            // The helper's result is read as hour and minute, the first two
                            // colon-separated parts.
                            String[] timeTable = time.split(":");

                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                            calendar.set(Calendar.SECOND, 0);

                            // after is strict, so a time equal to or earlier than now moves the
                            // search to the next day.
                            if (calendar.after(Calendar.getInstance())) {
                                return calendar;
                            }
                        }
                    } else {
                        String time = DateUtils.getTimeWithOffsetForAdjustPlan(scenario.getWorkoutOffset(), FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), dayScenarioDB.getWakeUp(), mContext);

                        String[] timeTable = time.split(":");

                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                        calendar.set(Calendar.SECOND, 0);

                        if (calendar.after(Calendar.getInstance())) {
                            return calendar;
                        }
                    }
                }
            } else {
                if (!weekend && !DateUtils.isWeekend(calendar) && scenarioWeek.isPresent()) {
                    Scenario scenario = (Scenario) scenarioWeek.get();
                    if (!workout) {
                        ScenarioMeal scenarioMeal = containsLabel(scenario, label);

                        if (scenarioMeal != null) {
                            // Here the reminder offset is subtracted first: a meal offset of 180
                            // with a reminder offset of 15 passes 165.
                            String time = DateUtils.getTimeWithOffsetForWeek(scenarioMeal.getMealOffset() - FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), mContext);

                            String[] timeTable = time.split(":");

                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                            calendar.set(Calendar.SECOND, 0);

                            if (calendar.after(Calendar.getInstance())) {
                                return calendar;
                            }
                        }
                    } else {
                        String time = DateUtils.getTimeWithOffsetForWeek(scenario.getWorkoutOffset() - FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), mContext);

                        String[] timeTable = time.split(":");

                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                        calendar.set(Calendar.SECOND, 0);

                        if (calendar.after(Calendar.getInstance())) {
                            return calendar;
                        }
                    }

                    // Only template days and skipped days reach a break; checked passes 7 on the
                    // ninth day, so with no stored scenarios days 0 to 8 are tried.
                    if (checked > 7) {
                        break;
                    }
                } else {
                    if (weekend && DateUtils.isWeekend(calendar) && scenarioWeekend.isPresent()) {
                        Scenario scenario = (Scenario) scenarioWeekend.get();
                        if (!workout) {
                            ScenarioMeal scenarioMeal = containsLabel(scenario, label);

                            if (scenarioMeal != null) {
                                String time = DateUtils.getTimeWithOffsetForAdjustPlan(scenarioMeal.getMealOffset(), FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), FenrolixApplication.loadStringFromSettings("wake_up_weekend", mContext) + ":00", mContext);

                                String[] timeTable = time.split(":");

                                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                                calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                                calendar.set(Calendar.SECOND, 0);

                                if (calendar.after(Calendar.getInstance())) {
                                    return calendar;
                                }
                            }
                        } else {
                            String time = DateUtils.getTimeWithOffsetForAdjustPlan(scenario.getWorkoutOffset(), FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label, mContext), FenrolixApplication.loadStringFromSettings("wake_up_weekend", mContext) + ":00", mContext);

                            String[] timeTable = time.split(":");

                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTable[0]));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(timeTable[1]));
                            calendar.set(Calendar.SECOND, 0);

                            if (calendar.after(Calendar.getInstance())) {
                                return calendar;
                            }
                        }

                        if (checked > 7) {
                            break;
                        }
                    } else {
                        // A day of the other kind is skipped; with no template for this mode the
                        // search ends after the same nine days.
                        if (checked > 7) {
                            break;
                        }
                    }
                }
            }

            // checked counts every day, stored-scenario days included, though only the template
            // branches test it.
            checked++;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return null;
    }

    /**
     * Runs both searches and keeps the earlier result; on equal times before is false, so the
     * weekend result is returned. Returns null only when both searches return null.
     */
    @Nullable
    private Calendar getNextDateOfLabel(String label) {
        Calendar dateForWeek = getNextWeekDateOfLabel(label, false);
        Calendar dateForWeekEnd = getNextWeekDateOfLabel(label, true);

        if (dateForWeek == null && dateForWeekEnd == null) {
            return null;
        } else if (dateForWeek != null && dateForWeekEnd != null) {
            return dateForWeek.before(dateForWeekEnd) ? dateForWeek : dateForWeekEnd;
        } else {
            return dateForWeek != null ? dateForWeek : dateForWeekEnd;
        }
    }

    /**
     * Picks the earliest non-null time; a label whose time is null is skipped, and the strict
     * before keeps the first label in list order on ties.
     */
    @Nullable
    private NotificationObject getFirstLabelByDate(ArrayList<String> possibleLabels, HashMap<String, Calendar> labelDate) {
        NotificationObject notificationObject = null;

        for (String label : possibleLabels) {
            Calendar calendar = labelDate.get(label);

            if (calendar != null) {
                if (notificationObject == null) {
                    notificationObject = new NotificationObject(calendar, label);
                }

                if (calendar.before(notificationObject.getCalendar())) {
                    notificationObject = new NotificationObject(calendar, label);
                }
            }
        }

        return notificationObject;
    }

    /**
     * Returns at once; the search runs off the main thread and setAlarm runs on it in
     * onPostExecute. If no label is enabled or none has a time, nothing is armed and any existing
     * alarm stays.
     */
    public void setNextNotification() {
        AsyncTask<Void, Void, NotificationObject> finishPreparations = new AsyncTask<Void, Void, NotificationObject>() {

            @Override
            protected NotificationObject doInBackground(Void... params) {
                ArrayList<String> possibleLabels = getPossibleLabels();

                if (!possibleLabels.isEmpty()) {
                    HashMap<String, Calendar> labelDate = new HashMap<String, Calendar>();

                    for (String label : possibleLabels) {
                        labelDate.put(label, getNextDateOfLabel(label));
                    }

                    return getFirstLabelByDate(possibleLabels, labelDate);
                }

                return null;
            }

            @Override
            protected void onPostExecute(NotificationObject notificationObject) {
                if (notificationObject != null) {
                    setAlarm(notificationObject);
                }
            }
        };

        finishPreparations.execute();
    }

    /**
     * Rebuilds the intent that setAlarm uses, minus extras, with the same request code, so cancel
     * matches and removes the armed alarm; mContext must already be set.
     */
    public void cancelNotifications() {
        Intent myIntent = new Intent(mContext, AlarmBroadcastReceiver.class);
        myIntent.setFlags(0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, NOTIFY_ID, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Does nothing until a context has been stored; otherwise it cancels the pending alarm and
     * starts a fresh search.
     */
    public void resetNotifications() {
        if (mContext != null) {
            cancelNotifications();
            setNextNotification();
        }
    }

    /**
     * Pairs a label with its computed trigger time while the earliest one is chosen.
     */
    private class NotificationObject {

        Calendar mCalendar;
        String mLabel;

        NotificationObject(Calendar calendar, String label) {
            mCalendar = calendar;
            mLabel = label;
        }

        Calendar getCalendar() {
            return mCalendar;
        }

        String getLabel() {
            return mLabel;
        }
    }
}
