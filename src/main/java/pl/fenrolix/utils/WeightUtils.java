/*
 * Wraps a weight in a JSON object with one key naming its unit, "kg" when metric and "lbs"
 * otherwise; the number is stored as given, without conversion.
 */
package pl.fenrolix.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightUtils {

	private static final String METRIC = "kg";
	private static final String IMPERIAL = "lbs";

	public static JSONObject toJsonObject(float weight, boolean isMetric) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if (isMetric) {
			jsonObject.put(METRIC, weight);
		} else {
			jsonObject.put(IMPERIAL, weight);
		}
		return jsonObject;
	}

}
