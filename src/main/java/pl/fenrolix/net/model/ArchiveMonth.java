package pl.fenrolix.net.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.net.enums.DayNoteType;

/**
 * Archive summary for one month; year and month come from setters, not the JSON. Serializable so
 * a calendar page can keep it in its arguments; ArchiveDay must stay Serializable too.
 */
public class ArchiveMonth implements Comparable, Serializable {
    @SerializedName("month_note")
    private String mNote;

    @SerializedName("avg_regularity_index_percent")
    private float mRegularityIndexPercent;

    @SerializedName("avg_activity_index_percent")
    private float mActivityIndexPercent;

    @SerializedName("avg_recommended_meals_index_percent")
    private float mRecommendedMealsIndexPercent;

    @SerializedName("days")
    private ArchiveDay[] mDays;

    /**
     * Not in the JSON; stays 0 until setYear is called, and sorting depends on it.
     */
    private int mYear;

    private int mMonth;


    /**
     * A fraction of 0.5 gives 50; the fraction is truncated, not rounded.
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
     * Anything other than fenrolix or saddie is NEUTRAL; throws if month_note was absent.
     */
    public DayNoteType getType() {
        return mNote.equals(DayNoteType.FENROLIX.getName()) ? DayNoteType.FENROLIX :
                mNote.equals(DayNoteType.SADDIE.getName()) ? DayNoteType.SADDIE : DayNoteType.NEUTRAL;
    }

    public ArchiveDay[] getDays() {
        return mDays;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    /**
     * Sorts ascending by year, then month, so an earlier month comes first.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException if the object is not an ArchiveMonth.
        ArchiveMonth item = (ArchiveMonth)o;
        return item.getYear()>this.getYear() ? -1 : (item.getYear()<this.getYear() ? 1 :
            (item.getMonth()>this.getMonth() ? -1 : (item.getMonth()<this.getMonth() ? 1 : 0)));
    }
}
