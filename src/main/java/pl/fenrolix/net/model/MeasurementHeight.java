/*
 * Maps one height measurement from JSON: an id, a timestamp and type kept as raw strings, and the
 * "value" key parsed into a HeightItem object rather than a number.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class MeasurementHeight {
  @SerializedName("id") private int mId;
  @SerializedName("timestamp") private String mTimestamp;
  @SerializedName("type") private String mType;
  @SerializedName("value") private HeightItem mHeightItem;

  public int getId() {
    return mId;
  }

  public String getTimestamp() {
    return mTimestamp;
  }

  public String getType() {
    return mType;
  }

  public HeightItem getHeightItem() {
    return mHeightItem;
  }
}
