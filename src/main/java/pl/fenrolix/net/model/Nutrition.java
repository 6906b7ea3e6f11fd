/*
 * Maps calories, three percentage values and a liked flag from JSON into private floats and an
 * int; the class declares no getters or setters.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Nutrition implements Serializable {
  @SerializedName("calories") private float mCalories;
  @SerializedName("percent_carbohydrates") private float mPercentCarbohydrates;
  @SerializedName("percent_fats") private float mPercentFats;
  @SerializedName("percent_proteins") private float mPercentProteins;
  @SerializedName("liked") private int mLiked;
}
