/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * one product id of a query. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class p_2 {
    public final String a;

    public p_2(String sku) {
        this.a = sku;
    }
}
