/*
 * Wraps the array of meals found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class MealData {
  @SerializedName("data") private Meal[] mMeals;

  public Meal[] getMeals() {
    return mMeals;
  }
}
