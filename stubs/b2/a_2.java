/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the acknowledge parameters: the purchase token. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class a_2 {
    public String a;
}
