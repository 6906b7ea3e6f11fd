/*
 * Builds the JSON body that swaps in a meal for a meal type on a given day.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.net.enums.ScenarioMealType;

public class MealSwapRequest {

    public static JSONObject getJson(int mealId, ScenarioMealType mealType, String forDay, Context context, boolean isCrisisMeal) {
        JSONObject body = new JSONObject();
        try {
            // isCrisisMeal picks the key: crisis_meal_id if true, otherwise meal_id. The meal type
            // is sent by its enum name.
            if (isCrisisMeal) {
                body.put("crisis_meal_id", mealId);
            } else {
                body.put("meal_id", mealId);
            }
            body.put("meal_type", mealType.getName());
            body.put("for_day", forDay);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
