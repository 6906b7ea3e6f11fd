package pl.fenrolix.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Volley request sending an optional JSON object body and expecting a JSON object back. Callers
 * supply their headers by overriding getHeaders().
 */
public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, JSONObject body,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With a null body no content is sent. A reply that does not parse as a JSON object goes
        // to the error listener.
        super(method, url, body, listener, errorListener);
    }
}
