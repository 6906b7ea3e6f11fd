/*
 * Holds one shopping list item from JSON: two ids, a name, a unit, an amount as a double, and a
 * purchase flag with its timestamp string.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class ShoppingIngredient {
  @SerializedName("ingredient_cooklet_id") private int mCookletId;
  @SerializedName("shopping_list_item_id") private int mShoppingId;
  @SerializedName("ingredient_name") private String mName;
  @SerializedName("unit_name") private String mUnit;
  @SerializedName("purchased") private boolean mPurchased;
  @SerializedName("purchased_timestamp") private String mTimestamp;
  /**
   * Parsed as a double, so fractional amounts keep their decimals.
   */
  @SerializedName("value") private double mValue;

  public int getCookletId() {
    return mCookletId;
  }

  public int getShoppingId() {
    return mShoppingId;
  }

  public String getName() {
    return mName;
  }

  public String getUnit() {
    return mUnit;
  }

  public String getTimestamp() {
    return mTimestamp;
  }

  public boolean isPurchased() {
    return mPurchased;
  }

  /**
   * Changes only the flag in memory; the purchased timestamp is left as it was.
   */
  public void setPurchased(boolean purchased) {
    mPurchased = purchased;
  }

  public double getValue() {
    return mValue;
  }
}
