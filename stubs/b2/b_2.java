/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the acknowledge listener. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public interface b_2 {
    void a(d_2 result);
}
