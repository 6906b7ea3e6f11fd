/*
 * Holds one meal slot of a Scenario as raw JSON strings plus an offset, and turns those strings
 * into app values on each call. The label becomes a string resource id or a ScenarioMealType, the
 * type becomes a ScenarioMealType, and the status becomes a ScenarioMealStatus. Each conversion
 * compares the string against each enum constant's getName value in a fixed order and returns a
 * default when nothing matches, so an unknown string never causes an exception. Only the status
 * lookup checks for null first.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.R;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;

import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_CRISIS_MEAL_NOT_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_CRISIS_MEAL_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME;
import static pl.fenrolix.net.enums.ScenarioMealStatus.NOT_EATEN;
import static pl.fenrolix.net.enums.ScenarioMealType.AFTERNOON_SNACK;
import static pl.fenrolix.net.enums.ScenarioMealType.APPETIZER;
import static pl.fenrolix.net.enums.ScenarioMealType.APPETIZER1;
import static pl.fenrolix.net.enums.ScenarioMealType.BREAKFAST;
import static pl.fenrolix.net.enums.ScenarioMealType.BRUNCH;
import static pl.fenrolix.net.enums.ScenarioMealType.CRISIS_MEAL;
import static pl.fenrolix.net.enums.ScenarioMealType.DINNER;
import static pl.fenrolix.net.enums.ScenarioMealType.LUNCH;

public class ScenarioMeal implements Serializable {
  @SerializedName("meal_label") private String mMealLabel;
  @SerializedName("meal_time_offset") private int mMealOffset;
  @SerializedName("meal_type") private String mMealType;
  @SerializedName("other_meal_description") private String mDescription;
  @SerializedName("status") private String mStatus;
  @SerializedName("time") private String mTime;

  /**
   * Maps the label to a dashboard string resource. LUNCH is never compared, so a lunch label and
   * any unmatched label both give dashboard_lunch. For example, a label equal to DINNER.getName()
   * fails the first six tests and returns R.string.dashboard_dinner.
   */
  public int getMealName() {
    return mMealLabel.equals(AFTERNOON_SNACK.getName()) ? R.string.dashboard_afternoon_snack
      : mMealLabel.equals(APPETIZER.getName()) ? R.string.dashboard_appetizer
        : mMealLabel.equals(APPETIZER1.getName()) ? R.string.dashboard_appetizer1
          : mMealLabel.equals(BREAKFAST.getName()) ? R.string.dashboard_breakfast
            : mMealLabel.equals(BRUNCH.getName()) ? R.string.dashboard_brunch
              : mMealLabel.equals(CRISIS_MEAL.getName()) ? R.string.dashboard_crisis_meal
                : mMealLabel.equals(DINNER.getName()) ? R.string.dashboard_dinner : R.string.dashboard_lunch;
  }

  /**
   * Uses the same comparison chain on the same field as getMealName but returns the enum constant;
   * the qualified ScenarioMealType.CRISIS_MEAL is the same constant as the static import.
   */
  public ScenarioMealType getMealLabel() {
    return mMealLabel.equals(AFTERNOON_SNACK.getName()) ? AFTERNOON_SNACK
      : mMealLabel.equals(APPETIZER.getName()) ? APPETIZER
        : mMealLabel.equals(APPETIZER1.getName()) ? APPETIZER1
          : mMealLabel.equals(BREAKFAST.getName()) ? BREAKFAST
            : mMealLabel.equals(BRUNCH.getName()) ? BRUNCH
              : mMealLabel.equals(CRISIS_MEAL.getName()) ? ScenarioMealType.CRISIS_MEAL
                : mMealLabel.equals(DINNER.getName()) ? DINNER : LUNCH;
  }

  /**
   * Reads meal_type rather than meal_label, so a slot's type and label can differ; unmatched and
   * lunch strings both give LUNCH.
   */
  public ScenarioMealType getMealType() {
    return mMealType.equals(AFTERNOON_SNACK.getName()) ? AFTERNOON_SNACK
      : mMealType.equals(APPETIZER.getName()) ? APPETIZER
        : mMealType.equals(APPETIZER1.getName()) ? APPETIZER1
          : mMealType.equals(BREAKFAST.getName()) ? BREAKFAST
            : mMealType.equals(BRUNCH.getName()) ? BRUNCH
              : mMealType.equals(CRISIS_MEAL.getName()) ? ScenarioMealType.CRISIS_MEAL
                : mMealType.equals(DINNER.getName()) ? DINNER : LUNCH;
  }

  /**
   * A missing status counts as NOT_EATEN and is checked before any equals call; an unknown string
   * also ends at NOT_EATEN.
   */
  public ScenarioMealStatus getMealStatus() {
    return mStatus == null ? ScenarioMealStatus.NOT_EATEN
      : mStatus.equals(EATEN_CRISIS_MEAL_NOT_ON_TIME.getName()) ? EATEN_CRISIS_MEAL_NOT_ON_TIME
        : mStatus.equals(EATEN_CRISIS_MEAL_ON_TIME.getName()) ? EATEN_CRISIS_MEAL_ON_TIME
          : mStatus.equals(EATEN_FENROLIX_MEAL_NOT_ON_TIME.getName()) ? EATEN_FENROLIX_MEAL_NOT_ON_TIME
            : mStatus.equals(EATEN_FENROLIX_MEAL_ON_TIME.getName()) ? EATEN_FENROLIX_MEAL_ON_TIME
              : mStatus.equals(EATEN_OTHER_MEAL_NOT_ON_TIME.getName()) ? EATEN_OTHER_MEAL_NOT_ON_TIME
                : mStatus.equals(EATEN_OTHER_MEAL_ON_TIME.getName()) ? EATEN_OTHER_MEAL_ON_TIME : NOT_EATEN;
  }

  public int getMealOffset() { return mMealOffset; }

  public String getDescription() {
    return mDescription;
  }

  public String getTime() {
    return mTime;
  }
}
