/*
 * Holds a meal's nutrient totals as floats that Gson reads from JSON; a Meal links to one through
 * its "nutrients" key. Any key missing from the JSON leaves the matching value at 0.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Nutrients implements Serializable {
  @SerializedName("amino_acids") private float mAminoAcids;
  @SerializedName("calories") private float mCalories;
  @SerializedName("carbohydrates") private float mCarbohydrates;
  @SerializedName("fats") private float mFats;
  @SerializedName("proteins") private float mProteins;

  public float getAminoAcids() {
    return mAminoAcids;
  }

  public float getCalories() {
    return mCalories;
  }

  public float getCarbohydrates() {
    return mCarbohydrates;
  }

  public float getFats() {
    return mFats;
  }

  public float getProteins() {
    return mProteins;
  }
}
