/*
 * Builds a one-field body with the language string under device_lang, a different key from the
 * device_language sent at registration; a JSONException shows a short toast.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsLanguageRequest {

    public static JSONObject getJson(Context context, String language) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_lang", language);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
