/*
 * The load callback for RewardedAdHelper. On success, b casts the loaded object and stores it as
 * the helper's ad. On failure, a logs the error's b field and resets the ad to null.
 */
package app.vpn;

import android.util.Log;

public class RewardedAdListener extends o2.b_2 {
    public final RewardedAdHelper rewardedHelper;
    public RewardedAdListener(RewardedAdHelper h)
    {
        rewardedHelper= h;
    }
    @Override
    public void b(Object loaded) {
        v2.a_2 ad = (v2.a_2) loaded;
        rewardedHelper.rewardedAd = ad;
        Log.d("AD_Helper", "RewardedAd was loaded.");

    }

    @Override
    public void a(f2.k_2 loadAdError) {
        Log.d("AD_Helper", "RewardedAd load fail:" + loadAdError.b);
        rewardedHelper.rewardedAd=null;
    }
}
