/*
 * Holds one snack item of a Meal from JSON: a float amount, a unit name string, a code, id, name
 * and liked flag, and a nested IngredientEntry. All of these are read-only after parsing.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Snack implements Serializable {
  @SerializedName("amount") private float mAmount;
  @SerializedName("code") private String mCode;
  @SerializedName("id") private int mId;
  @SerializedName("liked") private int mLiked;
  @SerializedName("name") private String mName;
  @SerializedName("unit") private String mUnitName;
  /**
   * Comes from the nested "ingredient" object in the JSON.
   */
  @SerializedName("ingredient") private IngredientEntry mIngredientEntry;

  public float getAmount() {
    return mAmount;
  }

  public int getId() {
    return mId;
  }

  public int getLiked() {
    return mLiked;
  }

  public String getName() {
    return mName;
  }

  public String getUnitName() {
    return mUnitName;
  }

  public String getCode() {
    return mCode;
  }

  public IngredientEntry getIngredientEntry() {
    return mIngredientEntry;
  }
}
