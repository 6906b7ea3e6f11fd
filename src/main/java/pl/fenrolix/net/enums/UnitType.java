/*
 * Two unit systems, metric and imperial, each with its lowercase getName string.
 */
package pl.fenrolix.net.enums;

public enum UnitType {

    METRIC("metric"), IMPERIAL("imperial");

    private String mName;

    private UnitType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
