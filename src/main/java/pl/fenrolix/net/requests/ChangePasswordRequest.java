/*
 * Builds the JSON body for a password change, pairing the stored current password with the new
 * one.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.application.FenrolixApplication;

public class ChangePasswordRequest {

    public static JSONObject getJson(String newPassword, Context context) {
        JSONObject body = new JSONObject();
        try {
            // The current password comes from the "profile_password" setting, not from the
            // caller's arguments.
            body.put("current_password", FenrolixApplication.loadStringFromSettings("profile_password"));
            body.put("new_password", newPassword);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
