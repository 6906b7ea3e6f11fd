package pl.fenrolix.billing;

/**
 * In-app billing helper; describes the Play Billing response codes for IabResult.
 */
public class IabHelper {

    /**
     * The array index is the response code, so entries must keep their order.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = new String[] {
            "OK",
            "Canceled by the user",
            "Network connection is down",
            "Billing is not available for this device or account",
            "Requested item is not available for purchase",
            "Invalid arguments passed to the billing API",
            "Fatal error during the billing operation",
            "Item is already owned",
            "Item is not owned"
    };

    /**
     * Text for a billing response code, e.g. "3:Billing is not available for this device or
     * account"; unknown codes give "<code>:Unknown response".
     */
    public static String getResponseDesc(int code) {
        // Negative codes and codes past the last entry both give the unknown text.
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown response";
    }
}
