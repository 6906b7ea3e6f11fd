/*
 * Builds a one-field body with the special_diet code, the same key RegisterTargetRequest sends; a
 * JSONException shows a short toast.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsRequest {

    public static JSONObject getJson(Context context, int specialDiet) {
        JSONObject body = new JSONObject();
        try {
            body.put("special_diet", specialDiet);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
