/*
 * Two workout outcomes, completed and not completed, each returning its snake_case string from
 * getName.
 */
package pl.fenrolix.net.enums;

public enum WorkoutType {
    COMPLETED("completed"), NOT_COMPLETED("not_completed");

    private String mName;

    private WorkoutType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
