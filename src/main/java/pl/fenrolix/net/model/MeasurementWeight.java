package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * One weight entry; the value is a nested WeightItem object.
 */
public class MeasurementWeight {
  /**
   * The JSON key "value" holds an object, not a number. It is null when absent.
   */
  @SerializedName("value") private WeightItem mWeightItem;

  public WeightItem getWeightItem() {
    return mWeightItem;
  }
}
