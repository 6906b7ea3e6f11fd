/*
 * Wraps the scenarios under the JSON "data" key and returns them as a fixed-size list view backed
 * by that array.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ScenarioArray implements Serializable {
  @SerializedName("data") private Scenario[] mScenarios;

  public List<Scenario> getScenarios() {
    return Arrays.asList(mScenarios);
  }
}
