/*
 * Builds a one-key JSON body holding the default time zone ID; a JSONException is ignored, leaving
 * the object empty.
 */
package pl.fenrolix.net.requests;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneRequest {

    public static JSONObject getJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("user_timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {

        }

        return json;
    }
}
