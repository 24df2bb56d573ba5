/*
 * A billing callback for a purchase query. It logs the result's b field and how many purchases
 * came back. Then it hands each purchase, in list order, to BuyFragment.handlePurchase along with
 * the owning fragment.
 */
package app.vpn;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseQueryListener implements b2.f_2 {
    public final BuyFragment activity;

   public PurchaseQueryListener(BuyFragment activity)
    {
     this.activity=activity;
    }
    @Override
    public void a(b2.d_2 billingResult, List<Purchase> list) {
        Log.d(activity.logTag,"onQueryPurchasesResponse:"+billingResult.b);
        Log.d(activity.logTag,"onQueryPurchasesResponse list size:"+list.size());
        for (Purchase purchase : list) {
            BuyFragment.handlePurchase(activity, purchase);
        }
    }
}
