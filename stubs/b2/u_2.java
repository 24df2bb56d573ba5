/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the buy intent request; without the store it answers unavailable. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class u_2 implements Callable<Bundle> {
    public final com.android.billingclient.api.b_2 client;
    public final String sku;
    public final String type;

    public u_2(com.android.billingclient.api.b_2 client, String sku, String type) {
        this.client = client;
        this.sku = sku;
        this.type = type;
    }

    @Override
    public Bundle call() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", n_2.c.a);
        answer.putString("DEBUG_MESSAGE", n_2.c.b);
        return answer;
    }
}
