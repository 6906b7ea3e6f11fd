/*
 * Wraps the array of weight measurements found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class MeasurementWeightData {
  @SerializedName("data") private MeasurementWeight[] mData;

  public MeasurementWeight[] getData() {
    return mData;
  }
}
