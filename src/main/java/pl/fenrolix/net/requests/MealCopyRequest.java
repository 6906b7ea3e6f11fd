/*
 * Builds the JSON body that copies a meal to several days.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealCopyRequest {

    public static JSONObject getJson(ArrayList<String> days, int mealId, String mealType, Context context, boolean isCrisisMeal) {
        JSONObject body = new JSONObject();
        try {
            // The list becomes a JSON array of the day strings, kept in the given order.
            body.put("for_days", new JSONArray(days));
            // The flag picks the id key: crisis_meal_id for a crisis meal, otherwise meal_id. For
            // example, id 7 with true sends "crisis_meal_id":7.
            if (isCrisisMeal) {
                body.put("crisis_meal_id", mealId);
            } else {
                body.put("meal_id", mealId);
            }
            body.put("meal_type", mealType);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
