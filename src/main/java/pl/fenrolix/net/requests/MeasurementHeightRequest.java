/*
 * Builds JSON bodies for a height measurement. Each places under "value" an object that
 * HeightUtils builds from the height and a metric flag.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.utils.HeightUtils;

public class MeasurementHeightRequest {

    public static JSONObject getJson(float height, boolean isMetric, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("value", HeightUtils.toJsonObject(height, isMetric));
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

    /**
     * Same shape as getJson, but the value object comes from HeightUtils.toMeasurementJsonObject
     * instead of toJsonObject.
     */
    public static JSONObject getMeasurementJson(float height, boolean isMetric, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("value", HeightUtils.toMeasurementJsonObject(height, isMetric));
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
