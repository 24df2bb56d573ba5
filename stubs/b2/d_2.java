/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * a billing result: its response code and debug message. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class d_2 {
    public int a;
    public String b;

    public d_2() {
    }

    public d_2(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }
}
