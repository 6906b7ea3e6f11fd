/*
 * Builds the JSON body that sets today's scenario and its wake-up time.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.utils.DateUtils;

public class CurrentDayScenario {

    public static JSONObject getJson(int scenarioId, boolean isDefaultPlan, String customWakeUpTime, Context context) {
        JSONObject body = new JSONObject();

        try {
            body.put("scenario_id", scenarioId);
            // For the default plan, the time comes from DateUtils.getTodayPlannedWakeUpTime(false)
            // and customWakeUpTime is ignored; otherwise customWakeUpTime is sent as given.
            if (isDefaultPlan) {
                body.put("wake_up_time", DateUtils.getTodayPlannedWakeUpTime(false));
            } else {
                body.put("wake_up_time", customWakeUpTime);
            }
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return body;
    }

}
