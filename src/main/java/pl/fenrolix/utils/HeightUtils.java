/*
 * Builds JSON objects for a measured value: under "cm" in metric, or split into "ft" and "in" in
 * imperial. Both methods return a new JSONObject and throw JSONException if a value is rejected.
 */
package pl.fenrolix.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightUtils {

    private static final String IMPERIAL = "ft";
    private static final String IMPERIAL_SECONDARY = "in";
    private static final String METRIC = "cm";

    public static JSONObject toJsonObject(float value, boolean isMetricSystem) throws JSONException {
        final JSONObject object = new JSONObject();

        if(isMetricSystem) {
            object.put(METRIC, value);
        } else {
            // The cast applies before dividing, so this is whole-number division: 50 gives 2 feet.
            // The inch field is the remainder after the 24s, halved (50 % 24 = 2 gives 1.0, and 51
            // gives 1.5), or 0 when there is no remainder.
            int feet = (int) value / 24;
            object.put(IMPERIAL, feet);
            object.put(IMPERIAL_SECONDARY, (value % 24 != 0) ? ((value %24 % 2) == 0 ? (value % 24) / 2 : ((value %24) / 2)) : 0);
        }

        return object;
    }

    public static JSONObject toMeasurementJsonObject(float value, boolean isMetricSystem) throws JSONException {
        final JSONObject object = new JSONObject();

        if(isMetricSystem) {
            object.put(METRIC, value);
        } else {
            // In imperial the whole value goes under "in" unconverted, with "ft" fixed at 0.
            object.put(IMPERIAL, 0);
            object.put(IMPERIAL_SECONDARY, value);
        }

        return object;
    }
}
