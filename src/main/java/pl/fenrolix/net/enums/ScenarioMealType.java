/*
 * Nine meal slots with snake_case strings; DailyMeals.getMeal maps eight of them to its fields,
 * and WORKOUT, which has no field, falls through to lunch.
 */
package pl.fenrolix.net.enums;

public enum ScenarioMealType {
    AFTERNOON_SNACK("afternoon_snack"), APPETIZER("appetizer"), APPETIZER1("appetizer1"),
    BREAKFAST("breakfast"), BRUNCH("brunch"), CRISIS_MEAL("crisis_meal"), LUNCH("lunch"),
    DINNER("dinner"), WORKOUT("workout");

    private String mName;

    private ScenarioMealType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
