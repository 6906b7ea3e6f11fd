/*
 * Builds JSON bodies that record a meal's status, with a meal label, description, time and date.
 * The three overloads differ in which fields the caller supplies and which default to the current
 * time or date from DateUtils. Each one shows an error toast on JSONException and returns the body
 * as filled.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.utils.DateUtils;

public class MealStatusRequest {


    /**
     * For a known meal. The id key depends on the label: crisis_meal_id for CRISIS_MEAL, meal_id
     * otherwise. Time is always now, and date falls back to today only when null.
     */
    public static JSONObject getJson(ScenarioMealStatus mealStatus, ScenarioMealType mealType, String description, int mealId, String date, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("meal_status", mealStatus.getName());
            body.put("meal_label", mealType.getName());
            if (mealType == ScenarioMealType.CRISIS_MEAL) {
                body.put("crisis_meal_id", mealId);
            } else {
                body.put("meal_id", mealId);
            }
            body.put("time", DateUtils.getCurrentTime());
            body.put("meal_description", description);
            body.put("date", date == null ? DateUtils.getCurrentDate() : date);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

    /**
     * For a meal without an id. No id key is sent, time falls back to now when null, and date is
     * always today.
     */
    public static JSONObject getJson(ScenarioMealStatus mealStatus, ScenarioMealType mealType, String otherMeal, String time, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("meal_status", mealStatus.getName());
            body.put("meal_label", mealType.getName());
            body.put("time", time == null ? DateUtils.getCurrentTime() : time);
            body.put("meal_description", otherMeal);
            body.put("date", DateUtils.getCurrentDate());
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

    /**
     * Takes the label as a raw string rather than a ScenarioMealType. The description is always
     * empty, and time and date are both now.
     */
    public static JSONObject getJson(ScenarioMealStatus mealStatus, String mealType, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("meal_status", mealStatus.getName());
            body.put("meal_label", mealType);
            body.put("time", DateUtils.getCurrentTime());
            body.put("meal_description", "");
            body.put("date", DateUtils.getCurrentDate());
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
