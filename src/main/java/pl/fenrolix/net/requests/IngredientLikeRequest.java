/*
 * Builds the JSON body that rates an ingredient, sending its id and a value. A JSONException shows
 * an error toast and returns the body as filled.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class IngredientLikeRequest {

    public static JSONObject getJson(int id, int value, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("ingredient_id", id);
            body.put("value", value);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
