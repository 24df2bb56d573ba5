/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the timeout of a purchases query. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class x_2 implements Runnable {
    public final f_2 listener;

    public x_2(f_2 listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n_2.m, s3.b_2.t);
    }
}
