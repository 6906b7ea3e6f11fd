/*
 * Height parsed from separate cm, ft and in values; getMeasurement returns the cm value when
 * metric and the in value otherwise, never ft.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class HeightItem {

    @SerializedName("cm")
    private double mCm;

    @SerializedName("ft")
    private double mFt;

    @SerializedName("in")
    private double mIn;

    public double getCm() {
        return mCm;
    }

    public double getFt() {
        return mFt;
    }

    public double getIn() {
        return mIn;
    }

    public double getMeasurement(boolean isMetric) {
        return isMetric ? mCm : mIn;
    }

}
