/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the acknowledge request; without the store it ends unavailable. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import java.util.concurrent.Callable;

public class t_2 implements Callable<Object> {
    public final com.android.billingclient.api.b_2 client;
    public final a_2 params;
    public final b_2 listener;

    public t_2(com.android.billingclient.api.b_2 client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(n_2.c);
        return null;
    }
}
