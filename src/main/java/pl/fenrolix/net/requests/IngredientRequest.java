/*
 * Builds the JSON body that marks an ingredient's purchase state, with a timestamp.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.utils.DateUtils;

public class IngredientRequest {

    public static JSONObject getJson(boolean isPurchased, Context context) {
        JSONObject body = new JSONObject();
        try {
            // The flag maps to the literal "PURCHASED" or "NONPURCHASED", and the timestamp comes
            // from DateUtils.getHeaderTime().
            body.put("status", isPurchased ? "PURCHASED" : "NONPURCHASED");
            body.put("timestamp", DateUtils.getHeaderTime());
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }
        return body;
    }

}
