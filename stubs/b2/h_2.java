/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the product details query: type and product ids. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import java.util.List;

public class h_2 {
    public String a;
    public List<String> b;
}
