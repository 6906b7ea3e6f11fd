/*
 * Gson wrapper whose 'data' key holds an array of CurrentDay objects.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class CurrentDayArrayData {

    @SerializedName("data")
    private CurrentDay[] mCurrentDays;

    public CurrentDay[] getCurrentDays() {
        return mCurrentDays;
    }
}
