/*
 * Builds the settings wake-up body with the same two keys as registration: the weekday time as
 * wake_up_time_monday and the weekend time as wake_up_time_saturday. Context comes first here.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsWakeUpRequest {

    public static JSONObject getJson(Context context, String weekTime, String weekendTime) {
        JSONObject body = new JSONObject();
        try {
            body.put("wake_up_time_monday", weekTime);
            body.put("wake_up_time_saturday", weekendTime);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
