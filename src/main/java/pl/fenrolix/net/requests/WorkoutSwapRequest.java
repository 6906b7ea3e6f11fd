/*
 * Packs an activity ID and a target day string, under "for_day", into a JSON body; a JSONException
 * shows an "Error!" toast and the partial object is returned.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutSwapRequest {

    public static JSONObject getJson(int id, String forDay, Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("activity_id", id);
            json.put("for_day", forDay);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return json;
    }
}
