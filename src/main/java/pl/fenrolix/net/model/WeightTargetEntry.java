/*
 * Gson model of one target inside WeightTarget: the weight as a WeightItem and the weeks needed to
 * reach it; Serializable like its container.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeightTargetEntry implements Serializable {

    @SerializedName("weight")
    private WeightItem mWeight;

    @SerializedName("weeks")
    private int mWeeks;

    public WeightItem getWeight() {
        return mWeight;
    }

    public int getWeeks() {
        return mWeeks;
    }
}
