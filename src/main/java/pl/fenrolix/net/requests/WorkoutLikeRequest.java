/*
 * Packs an activity ID and an integer value into a JSON body; on a JSONException an "Error!" toast
 * is shown and the partial object is still returned.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutLikeRequest {

    public static JSONObject getJson(int id, int value, Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("activity_id", id);
            json.put("value", value);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return json;
    }
}
