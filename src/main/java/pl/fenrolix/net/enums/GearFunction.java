/*
 * Five function identifiers, each carrying a lowercase snake_case string that getName returns;
 * callers get that string, not the constant name.
 */
package pl.fenrolix.net.enums;

public enum GearFunction {
    CURRENT_DAY("current_day"), CURRENT_DAY_PUSH("current_day_push"), IMAGE_SMALL("image_small"),
    IMAGE_BIG("image_big"), DASHBOARD_ITEM("dashboard_item");

    private String mName;

    private GearFunction(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
