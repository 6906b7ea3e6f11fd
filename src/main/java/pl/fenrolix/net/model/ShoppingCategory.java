/*
 * Groups shopping ingredients under a category id; the constructor lets code build one directly,
 * while Gson fills the fields itself when parsing.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class ShoppingCategory {
  @SerializedName("category_id") private int mId;
  @SerializedName("ingredients") private ShoppingIngredient[] mIngredients;

  public int getId() {
    return mId;
  }

  public ShoppingIngredient[] getIngredients() {
    return mIngredients;
  }

  public ShoppingCategory(int id, ShoppingIngredient[] ingredients) {
    this.mId = id;
    this.mIngredients = ingredients;
  }
}
