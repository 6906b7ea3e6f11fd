/*
 * Builds the JSON body that assigns a scenario and wake-up time to one day, wrapped as the single
 * element of a "days" array.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayScenario {

    public static JSONObject getJson(int scenarioId, String wakeUpTime, String forDay, Context context) {
        // It is an array object, which allows to change more than one day
        JSONObject parentBody = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        JSONObject body = new JSONObject();

        try {
            body.put("for_day", forDay);
            body.put("scenario_id", scenarioId);
            body.put("wake_up_time", wakeUpTime);

            jsonArray.put(body);
            // The result has the shape {"days":[{"for_day":…,"scenario_id":…,"wake_up_time":…}]}.
            // If a put throws first, the array is never attached and parentBody is returned empty.
            parentBody.put("days", jsonArray);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return parentBody;
    }

}
