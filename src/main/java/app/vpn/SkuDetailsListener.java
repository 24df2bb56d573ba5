/*
 * Receives product details from billing and caches them in the BuyFragment's skuDetailsMap, keyed
 * by d(). Then, on the UI thread, it fills the month, quarter and year price views and adds
 * per-month figures for quarter and year. On a response after the stored expiration date has
 * passed, it opens TryVipActivity and sets initialized so that this is not repeated.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.paivpn.ssandroid.R;
import com.dratavik.TryVipActivity;

import java.util.Currency;
import java.util.List;

public class SkuDetailsListener implements b2.i_2 {
    public final BuyFragment activity;
    public SkuDetailsListener(BuyFragment activity)
    {
        this.activity=activity;
    }

    @Override
    public void a(b2.d_2 billingResult,  List<SkuDetails> list) {
        Log.d(activity.logTag,"onSkuDetailsResponse List size:"+( list==null?0:list.size()));
        if (list != null) {
            for (SkuDetails skuDetails :  list) {
                Log.d(activity.logTag,"SkuDetails:"+skuDetails.b.optString("description")
                        +" "+skuDetails.b.optString("freeTrialPeriod"));
               // Entries with the same d() replace older ones, and the map keeps entries from
               // earlier responses. So a null or empty list still redraws the prices if the map
               // was filled before.
               activity. skuDetailsMap.put(skuDetails.d(), skuDetails);
            }
        }
        if(activity.skuDetailsMap.size()>0) {
            // View changes are posted with runOnUiThread because they must run on the main thread.
            activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.purchaseInitText.setVisibility(View.GONE);
                    if(!activity.initialized)
                    {
                        SharedPreferences sp = activity.getActivity().getSharedPreferences("usrinfo", Context.MODE_PRIVATE);

                        String expireDate = sp.getString("expirationdate", null);
                        // The check runs only while initialized is false. initialized is set only
                        // when the date has passed, so a missing or future date lets the check
                        // repeat on each later response.
                        boolean outOfDate =expireDate!=null && expireDate!="" && AppUtil.isBeforeNow(AppUtil.convertGmtToLocal(expireDate));
                        if(outOfDate)
                        {

                            activity. initialized=true;
                            Intent intent = new Intent(activity.getActivity(), TryVipActivity.class);
                            activity.startActivityForResult(intent,777);
                        }
                    }
                    // Expects entries for skuIds[0], [1] and [2], used as month, quarter and year.
                    // b() gives each display price text.
                    SkuDetails skuDetails1 = activity.skuDetailsMap.get(activity.skuIds[0]);
                    Log.d(activity.logTag,"getPrice:"+skuDetails1.b()+" Currency: "+skuDetails1.c()+"SubscriptionPeriod:"+skuDetails1.b.optString("subscriptionPeriod"));
                    SkuDetails skuDetails2 = activity.skuDetailsMap.get(activity.skuIds[1]);
                    SkuDetails skuDetails3 = activity.skuDetailsMap.get(activity.skuIds[2]);

                    activity.monthPrice.setText(skuDetails1.b());
                    activity.quarterPrice.setText(skuDetails2.b());
                    activity.yearPrice.setText(skuDetails3.b());
                    String buy_per_month = activity.getResources().getString(R.string.buy_per_month);
                    // The divisor is 12,000,000, so an a() of 59,880,000 shows 4.99.
                    float yearPerMonth=(float) skuDetails3.a()/(12*1000000);
                    String yearP = String.format("%s%.2f", Currency.getInstance(skuDetails3.c()).getSymbol(),yearPerMonth);

                    activity.yearPricePerMonth.setText(yearP+buy_per_month);

                    // Uses the same scaling over three months: an a() of 14,970,000 gives 4.99.
                    // This is shown after the symbol of c()'s currency, followed by the
                    // buy_per_month text.
                    float quarterPerMonth=(float) skuDetails2.a()/(3*1000000);
                    String quarterP = String.format("%s%.2f", Currency.getInstance(skuDetails2.c()).getSymbol(),quarterPerMonth);

                    activity.quarterPricePerMonth.setText(quarterP+buy_per_month);

                    String introductoryPricePeriod = skuDetails3.b.optString("introductoryPricePeriod");
                    Log.d(activity.logTag,"getIntroductoryPricePeriod:"+introductoryPricePeriod+"getFreeTrialPeriod:"+skuDetails3.b.optString("freeTrialPeriod")+"getSubscriptionPeriod"+skuDetails3.b.optString("subscriptionPeriod"));
                }
            });
        }

    }
}
