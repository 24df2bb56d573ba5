/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the buy intent request with extra parameters; without the store it
 * answers unavailable. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class s_2 implements Callable<Bundle> {
    public final com.android.billingclient.api.b_2 client;
    public final int apiVersion;
    public final String sku;
    public final String type;
    public final com.android.billingclient.api.d_2 params;
    public final Bundle extras;

    public s_2(com.android.billingclient.api.b_2 client, int apiVersion, String sku, String type,
               com.android.billingclient.api.d_2 params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.params = params;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return new u_2(client, sku, type).call();
    }
}
