/*
 * Builds the JSON body for signing in with a Google ID token, adding device details: the Android
 * ID, the push registration ID, the screen width, the language, the time zone, a fixed "android"
 * OS value and a string resource as the model. Before building, it stores the current language
 * under "profile_language".
 */
package pl.fenrolix.net.requests;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.net.push.GcmCredentialsManager;

public class RegisterGoogleRequest {

    public static JSONObject getJson(Activity context, String token) {
        JSONObject json = new JSONObject();
        Optional<String> result = GcmCredentialsManager.getInstance().getRegistrationId();
        String push_key;

        if (result.isPresent()) {
            push_key = result.get();
        } else {
            // Without a stored registration ID the literal "no_key" is sent, so the push key field
            // is never absent.
            push_key = "no_key";
        }

        FenrolixApplication.saveToSettings("profile_language", Locale.getDefault().getLanguage());

        try {
            json.put("device_identity_hash", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("device_push_key", push_key);
            json.put("google_id_token", token);
            json.put("device_resolution", FenrolixApplication.getScreenWidth(context));
            json.put("device_language", Locale.getDefault().getLanguage());
            json.put("user_timezone", TimeZone.getDefault().getID());
            json.put("device_os", "android");
            json.put("device_model", context.getResources().getString(R.string.screen_type));
        } catch (JSONException e) {
            // The partly filled object is still returned after the toast.
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return json;
    }
}
