/*
 * Handles Unity Ads show events for HomeFragment's reward ad. A fully watched ad extends the
 * fragment's VPN time. Any finished or failed show clears unityAdReady and requests the next ad
 * through loadUnityAd.
 */
package app.vpn;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.paivpn.ssandroid.R;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class RewardAdShowListener implements IUnityAdsShowListener {
    public final HomeFragment fragment;

    public RewardAdShowListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        Log.d("AD_Helper", "onUnityAdsShowFailure:" + message);
        fragment.unityAdReady = false;
        fragment.loadUnityAd();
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
        if (showCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            Toast result = Toast.makeText(fragment.getActivity(), R.string.ad_complete, Toast.LENGTH_LONG);
            // Both toasts are centered with zero offsets instead of appearing in the default
            // position.
            result.setGravity(Gravity.CENTER, 0, 0);
            result.show();
            // a completed reward ad adds 30 minutes
            fragment.timeOutSeconds += 1800;
            // The new total goes to ssVpnManager before startCountdown runs, so both use the same
            // value; with 600 seconds left the total becomes 2400.
            fragment.ssVpnManager.updateTimeout(fragment.timeOutSeconds);
            fragment.startCountdown();

        } else {
            Toast result = Toast.makeText(fragment.getActivity(), R.string.ad_skiped, Toast.LENGTH_LONG);
            result.setGravity(Gravity.CENTER, 0, 0);
            result.show();
        }
        fragment.unityAdReady = false;
        fragment.loadUnityAd();
    }
}
