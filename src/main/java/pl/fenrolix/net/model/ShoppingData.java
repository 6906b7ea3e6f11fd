/*
 * Wraps the single ShoppingList found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class ShoppingData {
  @SerializedName("data")
  private ShoppingList mShoppingList;

  public ShoppingList getShoppingList() {
    return mShoppingList;
  }
}
