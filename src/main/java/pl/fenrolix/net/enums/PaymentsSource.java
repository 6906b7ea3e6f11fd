/*
 * Four payment-source identifiers, each with the string getName returns; the strings are not
 * uniform, as one non-renewable value spells non_renewable and the other nonrenewable.
 */
package pl.fenrolix.net.enums;

public enum PaymentsSource {
    APPLE_APP_STORE_NONRENEWABLE("apple_app_store_nonrenewable"), APPLE_APP_STORE_RENEWABLE("apple_app_store_renewable"),
    GOOGLE_PLAY_NONRENEWABLE("google_play_non_renewable"), GOOGLE_PLAY_RENEWABLE("google_play_renewable");

    private String mName;

    private PaymentsSource(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
