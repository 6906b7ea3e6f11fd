/*
 * Seven meal outcomes, each with its snake_case string from getName: three kinds of eaten meal,
 * crisis, the named-plan meal and other, each split into on time and not on time, plus not_eaten.
 */
package pl.fenrolix.net.enums;

public enum ScenarioMealStatus {
    EATEN_CRISIS_MEAL_NOT_ON_TIME("eaten_crisis_meal_not_on_time"), EATEN_CRISIS_MEAL_ON_TIME("eaten_crisis_meal_on_time"),
    EATEN_FENROLIX_MEAL_NOT_ON_TIME("eaten_fenrolix_meal_not_on_time"), EATEN_FENROLIX_MEAL_ON_TIME("eaten_fenrolix_meal_on_time"),
    EATEN_OTHER_MEAL_NOT_ON_TIME("eaten_other_meal_not_on_time"), EATEN_OTHER_MEAL_ON_TIME("eaten_other_meal_on_time"),
    NOT_EATEN("not_eaten");

    private String mName;

    private ScenarioMealStatus(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

}
