/*
 * Three subscription states, trial, premium and free, each returning its lowercase string from
 * getName.
 */
package pl.fenrolix.net.enums;

public enum PaymentsType {
    TRIAL("trial"), PREMIUM("premium"), FREE("free");

    private String mName;

    private PaymentsType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
