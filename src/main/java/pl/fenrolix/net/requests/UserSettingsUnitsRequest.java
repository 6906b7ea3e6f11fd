/*
 * Builds a body with the units and measurement_units strings, passed unchanged. A JSONException
 * shows a short toast and returns the fields put so far.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsUnitsRequest {

    public static JSONObject getJson(Context context, String units, String measurementUnits) {
        JSONObject body = new JSONObject();
        try {
            body.put("units", units);
            body.put("measurement_units", measurementUnits);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
