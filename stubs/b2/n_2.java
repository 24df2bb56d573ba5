/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the billing results the client reports. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public final class n_2 {
    public static final d_2 b = new d_2(-2, "Client does not support acknowledging purchases.");
    public static final d_2 c = new d_2(3, "Billing service unavailable on device.");
    public static final d_2 d = new d_2(5, "Client is already in the process of connecting to billing service.");
    public static final d_2 e = new d_2(5, "SKU list can't be empty.");
    public static final d_2 f = new d_2(5, "SKU type can't be empty.");
    public static final d_2 g = new d_2(5, "Product type can't be empty.");
    public static final d_2 h = new d_2(-2, "Client does not support extra params.");
    public static final d_2 i = new d_2(5, "Invalid purchase token.");
    public static final d_2 k = new d_2(0, "");
    public static final d_2 l = new d_2(-1, "Service connection is disconnected.");
    public static final d_2 m = new d_2(-3, "Timeout communicating with service.");
    public static final d_2 n = new d_2(-2, "Client does not support subscriptions.");
    public static final d_2 o = new d_2(-2, "Client does not support multi-item purchases.");
    public static final d_2 p = new d_2(-2, "Client does not support offer_id_token.");
    public static final d_2 q = new d_2(-2, "Client does not support ProductDetails.");
    public static final d_2 r = new d_2(-2, "Client does not support alternative billing.");
}
