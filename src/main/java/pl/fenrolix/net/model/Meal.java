/*
 * Holds one meal as Gson reads it from JSON, with each field filled from the key in its
 * @SerializedName. It nests a Nutrients object and arrays of Recipe and Snack items, and
 * implements Serializable so the whole meal tree can be serialized along with those nested types.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meal implements Serializable {
  @SerializedName("category") private String mCategory;
  @SerializedName("chosen_picture") private String mBigPicture;
  @SerializedName("code") private String mCode;
  @SerializedName("comment") private String mComment;
  @SerializedName("difficulty") private String mDifficulty;
  @SerializedName("difficulty_int") private int mDifficultyInt;
  @SerializedName("from_reco") private String mFromReco;
  @SerializedName("id") private int mId;
  @SerializedName("image_url") private String mImageUrl;
  @SerializedName("kcal") private float mKcal;
  /**
   * Integer flag from the server; setLiked is the only setter in the class, so this is the one
   * field callers can change after parsing.
   */
  @SerializedName("liked") private int mLiked;
  @SerializedName("name") private String mName;
  @SerializedName("nutrients") private Nutrients mNutrients;
  /**
   * Like the snacks array, this stays null when its key is absent from the JSON.
   */
  @SerializedName("recipes") private Recipe[] mRecipes;
  @SerializedName("snacks") private Snack[] mSnacks;
  @SerializedName("time_needed") private int mTimeNeeded;

  public String getCategory() { return mCategory; }

  public String getBigPicture() { return mBigPicture; }

  public String getImageUrl() { return mImageUrl; }

  public String getCode() { return mCode; }

  public String getComment() { return mComment; }

  public String getDifficulty() { return mDifficulty; }

  public int getDifficultyInt() { return mDifficultyInt; }

  public String getFromReco() { return mFromReco; }

  public int getId() { return mId; }

  public float getKcal() { return mKcal; }

  public int getLiked() { return mLiked; }

  public String getName() { return mName; }

  public int getTimeNeeded() { return mTimeNeeded; }

  public Nutrients getNutrients() { return mNutrients; }

  public Recipe[] getRecipes() { return mRecipes; }

  public Snack[] getSnacks() { return mSnacks; }

  /**
   * Overwrites only this in-memory copy; nothing here sends the new value anywhere.
   */
  public void setLiked(int liked) { mLiked = liked; }
}
