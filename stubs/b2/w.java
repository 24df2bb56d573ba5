/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the product details query; without the store it ends unavailable. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import java.util.List;
import java.util.concurrent.Callable;

public class w implements Callable<Object> {
    public final com.android.billingclient.api.b_2 client;
    public final String type;
    public final List<p_2> skus;
    public final i_2 listener;

    public w(com.android.billingclient.api.b_2 client, String type, List<p_2> skus, i_2 listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(n_2.c, null);
        return null;
    }
}
