/*
 * Gson model of a weight target: the target value, a since-date string, two day counts from
 * achievable_in_days and for_days, and start and target weights as WeightItem objects. Every
 * getter returns the parsed value unchanged; a missing numeric key leaves 0 and a missing object
 * key leaves null.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentTarget implements Serializable {

    @SerializedName("achievable_in_days")
    private int mAchievableDays;

    @SerializedName("for_days")
    private int mForDays;

    @SerializedName("since")
    private String mSinceDate;

    @SerializedName("target")
    private int mTarget;

    @SerializedName("start_weight")
    private WeightItem mStartWeight;

    @SerializedName("target_weight")
    private WeightItem mTargetWeight;

    public int getAchievableDays() {
        return mAchievableDays;
    }

    public int getForDays() {
        return mForDays;
    }

    public String getSinceDate() {
        return mSinceDate;
    }

    public int getTarget() {
        return mTarget;
    }

    public WeightItem getStartWeight() {
        return mStartWeight;
    }

    public WeightItem getTargetWeight() {
        return mTargetWeight;
    }
}
