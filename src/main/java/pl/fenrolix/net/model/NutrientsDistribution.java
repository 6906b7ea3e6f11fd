/*
 * Holds the user's daily carbohydrate, fat and protein split as floats from JSON; User exposes it
 * through getNutrients, and both classes are Serializable.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NutrientsDistribution implements Serializable {
  @SerializedName("carbohydrate") private float mCarbohydrate;
  @SerializedName("fat") private float mFat;
  @SerializedName("protein") private float mProtein;

  public float getCarbohydrate() {
    return mCarbohydrate;
  }

  public float getFat() {
    return mFat;
  }

  public float getProtein() {
    return mProtein;
  }
}
