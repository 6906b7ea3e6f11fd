/*
 * Serializes a GearObject with Gson into a JSON string. The object carries a function name, a meal
 * id and the current day.
 */
package pl.fenrolix.net.requests;

import com.google.gson.Gson;

import pl.fenrolix.net.enums.GearFunction;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.GearObject;

public class GearCurrentDayRequest {

    public static String getString(int mealId, GearFunction gearFunction, CurrentDay currentDay) {
        Gson gson = new Gson();

        GearObject gearObject = new GearObject();
        // The enum's name string is sent, not the constant itself.
        gearObject.setFunction(gearFunction.getName());
        gearObject.setId(mealId);
        gearObject.setCurrentDay(currentDay);

        return gson.toJson(gearObject);
    }

}
