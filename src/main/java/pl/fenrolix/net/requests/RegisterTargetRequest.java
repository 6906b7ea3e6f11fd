/*
 * Builds the target body: target_weight as a nested object from WeightUtils in kg or lb per
 * isMetric, and special_diet as passed. A JSONException shows a short toast and returns what was
 * built.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.utils.WeightUtils;

public class RegisterTargetRequest {

    public static JSONObject getJson(int targetWeight, boolean isMetric, int specialDiet, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("target_weight", WeightUtils.toJsonObject(targetWeight, isMetric));
            body.put("special_diet", specialDiet);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
