/*
 * Gson wrapper whose 'data' key holds one CurrentDay object.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class CurrentDayData {

    @SerializedName("data")
    private CurrentDay mCurrentDay;

    public CurrentDay getCurrentDay() {
        return mCurrentDay;
    }
}
