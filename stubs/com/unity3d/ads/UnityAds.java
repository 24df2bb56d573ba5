/*
 * Stand-in for the Unity Ads SDK (not served by any registry): only the members the app calls.
 * No ad network is reached: a load ends with NO_FILL and a show with NOT_READY, at once.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No ad is available for " + placementId);
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad is loaded for " + placementId);
    }
}
