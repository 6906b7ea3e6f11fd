/*
 * Groups steps under a block name; Recipe holds an array of these, and getSteps returns the steps
 * array as is.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StepBlock implements Serializable {
  @SerializedName("block_name") private String mBlockName;
  @SerializedName("steps") private Step[] mSteps;

  public String getBlockName() {
    return mBlockName;
  }

  public Step[] getSteps() {
    return mSteps;
  }
}
