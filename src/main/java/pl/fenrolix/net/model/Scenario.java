/*
 * Describes one scenario from JSON: a range of wake-up offsets, a workout offset, a default flag
 * and its meals.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Scenario implements Serializable {
  @SerializedName("wake_up_time_first_threshold") private int mBottomLimit;
  @SerializedName("wake_up_time_second_threshold") private int mUpLimit;
  @SerializedName("default") private boolean mDefault;
  @SerializedName("id") private int mId;
  @SerializedName("meals") private ScenarioMeal[] mMeals;
  @SerializedName("workout_time_offset") private int mWorkoutOffset;

  /**
   * Both ends are inclusive: with limits 30 and 90, offsets 30 and 90 match, while 29 and 91 do
   * not.
   */
  public boolean isCorrectScenario(int offset) {
    return offset >= mBottomLimit && offset <= mUpLimit;
  }

  public int getId() {
    return mId;
  }

  public int getWorkoutOffset() {
    return mWorkoutOffset;
  }

  public List<ScenarioMeal> getMeals() {
    return Arrays.asList(mMeals);
  }

  public boolean isDefault() {
    return mDefault;
  }
}
