/*
 * Holds the user's settings as Gson fills them from JSON: wake-up times, unit choices, device
 * language and a special-diet code. Each field is exposed through a read-only getter.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class UserSettings {

    /**
     * The weekend value is read from the Saturday key, and mWeek below is read from the Monday
     * key.
     */
    @SerializedName("wake_up_time_saturday")
    String mWeekend;

    @SerializedName("wake_up_time_monday")
    String mWeek;

    @SerializedName("units")
    String mUnits;

    @SerializedName("measurement_units")
    String mMeasurementUnits;

    @SerializedName("device_lang")
    String mDeviceLang;

    /**
     * Stays 0 when the key is missing from the JSON, because Gson leaves the primitive at its
     * default.
     */
    @SerializedName("special_diet")
    int mSpecialDiet;

    public String getWeek() {
        return mWeek;
    }

    public String getWeekend() {
        return mWeekend;
    }

    public String getUnits() {
        return mUnits;
    }

    public String getMeasurementUnits() {
        return mMeasurementUnits;
    }

    public String getDeviceLang() {
        return mDeviceLang;
    }

    public int getSpecialDiet() {
        return mSpecialDiet;
    }
}
