/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the setup listener. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public interface c_2 {
    void a(d_2 result);
}
