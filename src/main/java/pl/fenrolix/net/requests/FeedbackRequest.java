/*
 * Builds a feedback body whose single "text" value is a multi-line report of device, Android API
 * level, app version, time zone and the user's message.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest {

    private static final String SPACE = " ";
    private static final String NEW_LINE = "\n";

    public static JSONObject getJson(String text, Context context) {

        StringBuilder builder = new StringBuilder();

        // Each header line ends with NEW_LINE, so the user's text always comes last.
        builder.append("Device:").append(SPACE).append(Build.DEVICE).append(SPACE).append(Build.MODEL).append(NEW_LINE);

        builder.append("Android API").append(SPACE).append(Build.VERSION.SDK_INT).append(NEW_LINE);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is the display string, unlike the integer versionCode.
            builder.append("Fenrolix version").append(SPACE).append(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            builder.append("Cannot get Fenrolix version");
        } finally {
            // Runs on both branches, so the version line ends with a newline whether or not the
            // lookup failed.
            builder.append(NEW_LINE);
        }

        builder.append("Timezone:").append(SPACE).append(TimeZone.getDefault().getID()).append(NEW_LINE);
        // Example result: "Device: x y\nAndroid API 23\nFenrolix version 1.0\nTimezone:
        // Europe/Warsaw\nFeedback: hello".
        builder.append("Feedback:").append(SPACE).append(text);

        JSONObject body = new JSONObject();
        try {
            body.put("text", builder.toString());
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
