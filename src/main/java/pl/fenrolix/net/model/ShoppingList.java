/*
 * Holds a shopping list's id, timestamp string and category array, built either by Gson from JSON
 * or directly through the constructor. The constructor takes its arguments in a different order
 * from the fields: categories, id, then timestamp.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class ShoppingList {
  @SerializedName("shopping_list_id") private int mId;
  @SerializedName("shopping_list_timestamp") private String mTimestamp;
  @SerializedName("categories") private ShoppingCategory[] mCategories;

  public ShoppingCategory[] getCategories() {
    return mCategories;
  }

  public int getId() {
    return mId;
  }

  public String getTimestamp() {
    return mTimestamp;
  }

  public ShoppingList(ShoppingCategory[] categories, int id, String timestamp) {
    this.mCategories = categories;
    this.mId = id;
    this.mTimestamp = timestamp;
  }
}
