/*
 * Builds the JSON body that rates a regular meal, sending meal_id and a like value. On
 * JSONException an error toast is shown and the body is returned as filled.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class MealLikeRequest {

    public static JSONObject getJson(int mealId, int likeValue, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("meal_id", mealId);
            body.put("value", likeValue);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
