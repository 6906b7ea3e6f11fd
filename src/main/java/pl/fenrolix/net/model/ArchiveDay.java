/*
 * Gson model for one archived day, holding a note, the for_day string and three index fractions;
 * getters turn the fractions into whole percents and pull the day and month out of for_day.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.net.enums.DayNoteType;

public class ArchiveDay implements Serializable {

    @SerializedName("note")
    private String mNote;

    @SerializedName("for_day")
    private String mForDay;

    @SerializedName("regularity_index_percent")
    private float mRegularityIndexPercent;

    @SerializedName("activity_index_percent")
    private float mActivityIndexPercent;

    @SerializedName("recommented_meals_index_percent")
    private float mRecommendedMealsIndexPercent;

    /**
     * Scales by 100, then casts, truncating toward zero: 0.756 becomes 75.6 and then 75.
     */
    public int getActivityPercent() {
        return (int)(mActivityIndexPercent*100);
    }

    public int getDietPercent() {
        return (int)(mRecommendedMealsIndexPercent*100);
    }

    public int getRegularPercent() {
        return (int)(mRegularityIndexPercent*100);
    }

    /**
     * Any note other than fenrolix or saddie maps to NEUTRAL; a null note throws.
     */
    public DayNoteType getType() {
        return mNote.equals(DayNoteType.FENROLIX.getName()) ? DayNoteType.FENROLIX :
                mNote.equals(DayNoteType.SADDIE.getName()) ? DayNoteType.SADDIE : DayNoteType.NEUTRAL;
    }

    public String getForDay() {
        return mForDay;
    }

    /**
     * Splits for_day on dashes and parses the third field, so '07' yields 7; fewer than three
     * fields throws.
     */
    public int getDayOfMonth() {
        return Integer.parseInt(mForDay.split("-")[2]);
    }

    public int getMonthOfYear() {
        return Integer.parseInt(mForDay.split("-")[1]);
    }
}
