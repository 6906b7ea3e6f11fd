/*
 * Builds the step-1 body: age, sex as a boolean, the unit system name, and height and weight as
 * nested objects. HeightUtils and WeightUtils receive the same metric flag. On a JSONException a
 * short toast is shown and the partly filled object is returned.
 */
package pl.fenrolix.net.requests;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.utils.HeightUtils;
import pl.fenrolix.utils.WeightUtils;

public class RegisterInfoRequest {

    /**
     * Height is in cm, or in half-inch steps when imperial; weight is in kg or lb.
     */
    public static JSONObject getJson(Activity context, int age, boolean isMale, boolean isMetric, int height, int weight) {
        JSONObject body = new JSONObject();
        try {
            body.put("age", age);
            // true is sent for male, false for female.
            body.put("sex", isMale);
            body.put("units", isMetric ? UnitType.METRIC.getName() : UnitType.IMPERIAL.getName());
            body.put("height", HeightUtils.toJsonObject(height, isMetric));
            body.put("weight", WeightUtils.toJsonObject(weight, isMetric));
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
