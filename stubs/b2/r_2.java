/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the timeout of an acknowledge request. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class r_2 implements Runnable {
    public final b_2 listener;

    public r_2(b_2 listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n_2.m);
    }
}
