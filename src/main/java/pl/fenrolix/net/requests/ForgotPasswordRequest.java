/*
 * Builds the JSON body for a password reset request, holding only the e-mail address. A
 * JSONException shows a short error toast and returns the body as filled.
 */
package pl.fenrolix.net.requests;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest {

    public static JSONObject getJson(String mail, Activity context) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", mail);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
