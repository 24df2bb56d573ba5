/*
 * A billing callback that only logs field b of the acknowledge result under the BuyFragment's log
 * tag. It changes no state.
 */
package app.vpn;

import android.util.Log;

public class PurchaseAcknowledgeListener implements b2.b_2{
    public final BuyFragment activity;

    public PurchaseAcknowledgeListener(BuyFragment activity)
    {
     this.activity=activity;
    }
    @Override
    public void a(b2.d_2 billingResult) {
        Log.d(activity.logTag,"onAcknowledgePurchaseResponse : "+ billingResult.b);
    }
}
