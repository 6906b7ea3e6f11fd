/*
 * Holds one recipe from JSON, with timing, authorship, portion counts and nested ingredient and
 * step blocks; a Meal carries these in its recipes array.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recipe implements Serializable {
  @SerializedName("active_time") private int mActiveTime;
  @SerializedName("author") private String mAuthor;
  @SerializedName("author_blog_url") private String mAuthorUrl;
  /**
   * Gson leaves this null when the JSON lacks the key, and getAvailablePortions then falls back to
   * the default list.
   */
  @SerializedName("available_portions") private int mAvailablePortions[];
  /**
   * Set by the field initializer, so every Recipe built through its no-argument constructor starts
   * with the values 1 through 20.
   */
  private int mDefaultAvailablePortions[] = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
  @SerializedName("cooklet_id") private int mCookletId;
  @SerializedName("difficulty_int") private int mDifficultyInt;
  @SerializedName("id") private int mId;
  @SerializedName("image_url") private String mImageUrl;
  /**
   * Null when the JSON omits ingredient_blocks, as are the other array and object fields here when
   * their keys are absent.
   */
  @SerializedName("ingredient_blocks") private IngredientBlock[] mIngredientBlocks;
  @SerializedName("liked") private int mLiked;
  @SerializedName("name") private String mName;
  @SerializedName("portions") private int mPortions;
  @SerializedName("recipe_portions") private int mRecipePortions;
  @SerializedName("step_blocks") private StepBlock[] mStepBlocks;
  @SerializedName("total_time") private int mTotalTime;
  @SerializedName("url") private String mUrl;
  @SerializedName("wise_recipe_portions") private int mWiseRecipePortions;

  public int getActiveTime() { return mActiveTime; }

  public int getTotalTime() { return mTotalTime; }

  public String getUrl() {
    return mUrl;
  }

  public String getAuthor() { return mAuthor; }

  public String getAuthorUrl() { return mAuthorUrl; }

  /**
   * Returns the server's portion list when present. For example, a recipe whose JSON omits
   * available_portions yields the 20 values 1 to 20. The array itself is returned, not a copy.
   */
  public int[] getAvailablePortions() {
    return mAvailablePortions != null ? mAvailablePortions : mDefaultAvailablePortions;
  }

  public int getCookletId() { return mCookletId; }

  public int getDifficultyInt() { return mDifficultyInt; }

  public int getId() { return mId; }

  public int getLiked() { return mLiked; }

  public String getName() { return mName; }

  public String getImageUrl() { return mImageUrl; }

  public int getPortions() {
    return mPortions;
  }

  public int getRecipePortions() { return mRecipePortions; }

  public int getWiseRecipePortions() { return mWiseRecipePortions; }

  public IngredientBlock[] getIngredientBlocks() {
    return mIngredientBlocks;
  }

  public StepBlock[] getStepBlocks() { return mStepBlocks; }

}
