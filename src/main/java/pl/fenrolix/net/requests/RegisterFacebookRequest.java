/*
 * Builds the Facebook sign-up body: the Facebook token plus the device details also sent at e-mail
 * login. The push key falls back to "no_key" when GcmCredentialsManager has none stored.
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

public class RegisterFacebookRequest {

    public static JSONObject getJson(Activity context, String token) {

        JSONObject body = new JSONObject();

        Optional<String> optPushKey = GcmCredentialsManager.getInstance().getRegistrationId();
        String pushKey;
        if (optPushKey.isPresent()) {
            pushKey = optPushKey.get();
        } else {
            pushKey = "no_key";
        }

        // Side effect: the device language is saved as "profile_language" before the body is
        // built, so it is stored even if a later put fails.
        FenrolixApplication.saveToSettings("profile_language", Locale.getDefault().getLanguage());

        try {
            body.put("device_identity_hash", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("device_push_key", pushKey);
            body.put("fb_token", token);
            body.put("device_resolution", FenrolixApplication.getScreenWidth(context));
            body.put("device_language", Locale.getDefault().getLanguage());
            body.put("user_timezone", TimeZone.getDefault().getID());
            body.put("device_os", "android");
            // Unlike LoginRequest, the body carries no e-mail or password fields.
            body.put("device_model", context.getResources().getString(R.string.screen_type));
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
