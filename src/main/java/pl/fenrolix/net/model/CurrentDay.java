/*
 * Gson model for one day's plan as parsed from JSON: the Scenario, Workout, DailyMeals and DayNote
 * objects, plus for_day, wake-up and update strings and a subscription status. Because it is
 * Serializable, its non-null fields must be Serializable too for it to be serialized. Only the
 * scenario and wake-up time have setters, so everything else stays as parsed.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentDay implements Serializable {
    @SerializedName("scenario")
    private Scenario mScenario;

    @SerializedName("workout")
    private Workout mWorkout;

    @SerializedName("meals")
    private DailyMeals mMeals;

    @SerializedName("for_day")
    private String mForDay;

    @SerializedName("day_note")
    private DayNote mDayNote;

    /**
     * Read from the subsciption_status key; getPremium returns that raw status string, not a
     * boolean.
     */
    @SerializedName("subsciption_status")
    private String mPremium;

    @SerializedName("wake_up_time")
    private String mWakeUpTime;

    @SerializedName("planned_wake_up_time")
    private String mPlannedWakeUpTime;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    public DayNote getDayNote() {
        return mDayNote;
    }

    public String getForDay() {
        return mForDay;
    }

    public String getWakeUpTime() {
        return mWakeUpTime;
    }

    public String getPlannedWakeUpTime() {
        return mPlannedWakeUpTime;
    }

    public String getPremium() {
        return mPremium;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Workout getWorkout() {
        return mWorkout;
    }

    public Scenario getScenario() {
        return mScenario;
    }

    public DailyMeals getMeals() {
        return mMeals;
    }

    public void setScenario(Scenario scenario) {
        mScenario = scenario;
    }

    public void setWakeUpTime(String wakeUpTime) {
        mWakeUpTime = wakeUpTime;
    }
}
