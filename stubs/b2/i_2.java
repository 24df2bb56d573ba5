/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the product details listener. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface i_2 {
    void a(d_2 result, List<SkuDetails> details);
}
