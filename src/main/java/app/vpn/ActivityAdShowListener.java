/*
 * Reacts to Unity Ads show events for a WlwxAreaActivity. Start and click are only logged. A
 * failed or finished show clears the activity's unityAdReady flag and calls loadUnityAd so another
 * ad is requested.
 */
package app.vpn;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.paivpn.ssandroid.R;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.dratavik.WlwxAreaActivity;

import java.util.concurrent.TimeUnit;

public class ActivityAdShowListener implements IUnityAdsShowListener {

    public final WlwxAreaActivity activity;

    public ActivityAdShowListener(WlwxAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        Log.d("AD_Helper", "onUnityAdsShowFailure:" + message);
        activity.unityAdReady = false;
        activity.loadUnityAd();
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        Log.d("AD_Helper", "onUnityAdsShowStart:" + placementId);
    }

    @Override
    public void onUnityAdsShowClick(String placement) {
        Log.d("AD_Helper", "onUnityAdsShowClick:" + placement);
    }

    @Override
    public void onUnityAdsShowComplete(String placement, UnityAds.UnityAdsShowCompletionState showCompletionState) {
        Log.d("AD_Helper", "onUnityAdsShowComplete:" + placement);
        // Only a fully watched ad records its time: the current time in whole seconds goes to the
        // show_ad_time preferences under last_show_time, e.g. 90,500 ms becomes 90. A skipped ad
        // only shows a toast and leaves the stored time as it was.
        if (showCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            final long s = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            activity.getSharedPreferences("show_ad_time", Context.MODE_PRIVATE)
                    .edit().putLong("last_show_time", s).apply();
            Toast.makeText(activity, R.string.ad_complete, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.ad_skiped, Toast.LENGTH_LONG).show();
        }
        activity.unityAdReady = false;
        activity.loadUnityAd();
    }
}
