package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Healthy weight range and the weeks needed to reach each target weight in it.
 */
public class WeightTarget implements Serializable {

    /**
     * Java serialization needs every field type, WeightItem included, to be Serializable, or
     * writing fails.
     */
    @SerializedName("min_weight")
    private WeightItem mMinWeight;

    @SerializedName("max_weight")
    private WeightItem mMaxWeight;

    /**
     * Null when the JSON has no entries, not an empty array.
     */
    @SerializedName("entries")
    private WeightTargetEntry[] mEntryList;

    public WeightItem getMinWeight() {
        return mMinWeight;
    }

    public WeightItem getMaxWeight() {
        return mMaxWeight;
    }

    public WeightTargetEntry[] getEntryList() {
        return mEntryList;
    }
}
