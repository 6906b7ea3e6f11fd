/*
 * Builds the JSON body that rates a crisis meal, sending its id and a like value. On JSONException
 * a short error toast is shown and the body is returned with whatever keys were set.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class CrisisMealLikeRequest {

    public static JSONObject getJson(int crisisMealId, int likeValue, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("crisis_meal_id", crisisMealId);
            body.put("value", likeValue);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
