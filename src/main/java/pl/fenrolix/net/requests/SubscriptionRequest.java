/*
 * Wraps a purchase token as "receipt_data" and the product SKU as "product" in a JSON body; a
 * JSONException shows an "Error!" toast and the partial object is returned.
 */
package pl.fenrolix.net.requests;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequest {

    public static JSONObject getJson(String sku, String token, Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("receipt_data", token);
            json.put("product", sku);
        } catch (JSONException e) {
            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
        }

        return json;
    }
}
