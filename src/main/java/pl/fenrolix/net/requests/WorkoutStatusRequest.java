/*
 * Reports a workout status by its WorkoutType name, stamped with the current time and date from
 * DateUtils; a JSONException shows an "Error!" toast and returns the partly filled object.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.net.enums.WorkoutType;
import pl.fenrolix.utils.DateUtils;

public class WorkoutStatusRequest {

    public static JSONObject getJson(WorkoutType status, Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("workout_status", status.getName());
            json.put("time", DateUtils.getCurrentTime());
            json.put("date", DateUtils.getCurrentDate());
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return json;
    }
}
