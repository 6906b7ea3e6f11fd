/*
 * Namespace holding the account type enum; the private constructor keeps the holder class from
 * being instantiated.
 */
package pl.fenrolix.constants;

public class BundleConstants {

    /**
     * Account type; getName() is the server's "account_type" string.
     */
    public enum AccountType {

        EMAIL("email"), FACEBOOK("facebook"), GOOGLE("google");

        private String mName;

        private AccountType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private BundleConstants() {
    }
}
