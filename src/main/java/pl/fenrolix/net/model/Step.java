/*
 * Holds one recipe step from JSON: a name string and an int step_order value, both read-only.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Step implements Serializable {
  @SerializedName("name") private String mName;
  @SerializedName("step_order") private int mStepOrder;

  public String getName() {
    return mName;
  }

  public int getStepOrder() {
    return mStepOrder;
  }
}
