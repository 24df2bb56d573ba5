/*
 * The application object creates the app-open ad manager at start and keeps a rewarded ad helper
 * field that screens set and read later.
 */
package com.dratavik;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import app.vpn.RewardedAdHelper;

/**
 * Holds what outlives the screens: the app-open ad manager and the rewarded ad helper that the
 * connect tab creates and the region picker reuses.
 */
public class MyApplication extends Application {

    public interface OpenAdCallback {
        void onComplete();
    }

    /**
     * Shows an app-open ad when one has been loaded; the app loads none, so the callback runs at
     * once.
     */
    public static class AppOpenAdManager {
        public void showAdIfAvailable(Activity activity, OpenAdCallback callback) {
            Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
            // The callback always runs at once on the caller's thread, so the next screen never
            // waits for an ad.
            callback.onComplete();
        }
    }

    public AppOpenAdManager appOpenAdManager;
    /**
     * Null until a screen sets it; once set, it stays for the life of the process.
     */
    public RewardedAdHelper adHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any activity starts, so screens can use it without checking for null.
        appOpenAdManager = new AppOpenAdManager();
    }
}
