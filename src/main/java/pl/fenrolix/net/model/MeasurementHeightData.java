/*
 * Wraps the array of height measurements found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class MeasurementHeightData {
  @SerializedName("data") private MeasurementHeight[] mData;

  public MeasurementHeight[] getData() {
    return mData;
  }
}
