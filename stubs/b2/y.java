/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the timeout of a product details query. There is no Play Store here: nothing is ever paid for.
 */
package b2;

public class y implements Runnable {
    public final i_2 listener;

    public y(i_2 listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n_2.m, null);
    }
}
