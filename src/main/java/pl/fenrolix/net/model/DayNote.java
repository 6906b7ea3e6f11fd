/*
 * Gson model for the note on a single day: a note string and three index fractions, exposed as
 * truncated whole percents and as a DayNoteType.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.net.enums.DayNoteType;

public class DayNote implements Serializable {

    @SerializedName("note")
    private String mNote;

    @SerializedName("regularity_index_percent")
    private float mRegularityIndexPercent;

    @SerializedName("activity_index_percent")
    private float mActivityIndexPercent;

    @SerializedName("recommented_meals_index_percent")
    private float mRecommendedMealsIndexPercent;

    /**
     * Fraction times 100, cast to int: 0.5 gives 50 and 0.999 gives 99.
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
     * Strings other than the two named types become NEUTRAL; a null note throws
     * NullPointerException.
     */
    public DayNoteType getType() {
        return mNote.equals(DayNoteType.FENROLIX.getName()) ? DayNoteType.FENROLIX :
                mNote.equals(DayNoteType.SADDIE.getName()) ? DayNoteType.SADDIE : DayNoteType.NEUTRAL;
    }
}
