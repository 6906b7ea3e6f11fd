/*
 * Builds the JSON body for a weight measurement, with "value" holding the object
 * WeightUtils.toJsonObject builds from the weight and metric flag. A JSONException shows an error
 * toast.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.utils.WeightUtils;

public class MeasurementWeightRequest {

    public static JSONObject getJson(float weight, boolean isMetric, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("value", WeightUtils.toJsonObject(weight, isMetric));
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
