/*
 * Holds a user's profile as Gson parses it from JSON: identity and dates as strings, body and diet
 * values as numbers, and nested CurrentTarget, NutrientsDistribution and WeightTarget objects. It
 * reaches callers through UserResponse and UserData, which wrap it under the "data" and "user"
 * keys. The account type string is turned into an AccountType on each call instead of being stored
 * as one.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.constants.BundleConstants.AccountType;

import static pl.fenrolix.constants.BundleConstants.AccountType.EMAIL;
import static pl.fenrolix.constants.BundleConstants.AccountType.FACEBOOK;
import static pl.fenrolix.constants.BundleConstants.AccountType.GOOGLE;

public class User implements Serializable {
  @SerializedName("avatar_thumbnail") private String mAvatar;
  @SerializedName("birth_date") private String mBirthDate;
  @SerializedName("bmi") private float mBmi;
  @SerializedName("calculated_energy_level") private int mEnergyLevel;
  @SerializedName("current_target") private CurrentTarget mCurrentTarget;
  @SerializedName("daily_nutrients_distribution") private NutrientsDistribution mNutrients;
  @SerializedName("dietomatic_body_profile") private int mBodyProfile;
  @SerializedName("email") private String mEmail;
  @SerializedName("id") private int mId;
  @SerializedName("name") private String mName;
  @SerializedName("registered_at") private String mRegisteredDate;
  @SerializedName("account_type") private String mAccountType;
  /**
   * isMale returns this boolean unchanged.
   */
  @SerializedName("sex") private boolean mSex;
  @SerializedName("special_diet") private int mSpecialDiet;
  @SerializedName("started_at") private String mStartedDate;
  /**
   * Nested object read from the weight_in_time key.
   */
  @SerializedName("weight_in_time") private WeightTarget mWeightTarget;

  public String getAvatar() {
    return mAvatar;
  }

  public String getBirthDate() {
    return mBirthDate;
  }

  public float getBmi() {
    return mBmi;
  }

  public int getBodyProfile() {
    return mBodyProfile;
  }

  public int getEnergyLevel() {
    return mEnergyLevel;
  }

  public String getEmail() {
    return mEmail;
  }

  public int getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public String getRegisteredDate() {
    return mRegisteredDate;
  }

  public String getStartedDate() {
    return mStartedDate;
  }

  public boolean isMale() {
    return mSex;
  }

  public int getSpecialDiet() {
    return mSpecialDiet;
  }

  public CurrentTarget getCurrentTarget() {
    return mCurrentTarget;
  }

  public NutrientsDistribution getNutrients() {
    return mNutrients;
  }

  public WeightTarget getWeightTarget() {
    return mWeightTarget;
  }

  /**
   * Checks FACEBOOK and then GOOGLE by name; every other string, including the email name, maps to
   * EMAIL.
   */
  public AccountType getAccountType() {
    return mAccountType.equals(FACEBOOK.getName()) ? FACEBOOK : mAccountType.equals(GOOGLE.getName()) ? GOOGLE : EMAIL;
  }
}
