/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the purchases-updated listener. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface g_2 {
    void a(d_2 result, List<Purchase> purchases);
}
