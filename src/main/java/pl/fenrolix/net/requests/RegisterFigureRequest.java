/*
 * Builds the step-2 body from body_type and wrist_type, the 0-based indexes from the figure step,
 * and form_type from 1 to 3. A JSONException only shows a short toast, and the object built so far
 * is returned.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFigureRequest {

    public static JSONObject getJson(int bodyType, int wristType, int formType, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("body_type", bodyType);
            body.put("wrist_type", wristType);
            body.put("form_type", formType);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
