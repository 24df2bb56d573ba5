/*
 * Holds the context and the last loaded rewarded ad. loadAd clears the ad and then requests a new
 * one. RewardedAdListener later stores the loaded ad or leaves the field null, which isAdLoaded
 * reports.
 */
package app.vpn;

import android.content.Context;

public class RewardedAdHelper {
    public Context context;
    public v2.a_2 rewardedAd;

    public RewardedAdHelper(Context c) {
        this.context=c;
    }
    public boolean isAdLoaded() {
        return rewardedAd != null;
    }
    public void loadAd(){
        rewardedAd=null;
        f2.f_2.a_2 builder = new f2.f_2.a_2();
        f2.f_2 adRequest = new f2.f_2(builder);
        v2.a_2.a(context,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new RewardedAdListener(this));

    }
}
