/*
 * Weight as Gson reads it from the "lbs" and "kg" keys.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeightItem implements Serializable {

    @SerializedName(value = "lbs")
    private double mImperial;

    @SerializedName(value = "kg")
    private double mMetric;

    /**
     * Pounds are returned unless they are exactly 0, in which case kilograms are used; for
     * example, lbs 0 and kg 70 gives 70.
     */
    public double getWeight() {
        return mImperial == 0 ? mMetric : mImperial;
    }
}
