/*
 * Robolectric tests for the ad paths of the home screen and the region picker: the native ad, the
 * rewarded ad button, the reward bookkeeping, and one analytics log line. Each test starts a fresh
 * AppHost, launches WlwxMain, and then works on the fragment that WlwxMain.homeFragment holds.
 * Rewards are driven in two ways: by putting a GrantingAd on the helper, or by calling a show
 * listener's onUnityAdsShowComplete directly. Results are read from ShadowLog messages, the latest
 * toast, the time fields and the "show_ad_time" preferences.
 */
package app.vpn;

import static com.dratavik.AppHost.press;
import static com.dratavik.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import app.crypto.UserInfo;

import com.dratavik.AppHost;
import com.dratavik.WlwxAreaActivity;
import com.dratavik.WlwxMain;
import com.paivpn.ssandroid.R;
import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    AppHost host;
    WlwxMain main;
    HomeFragment home;

    /** A loaded rewarded ad that grants its reward when shown. */
    static class GrantingAd extends v2.a_2 {
        /**
         * Holds the callback that b receives, so a test can call callback.b() itself later.
         */
        f2.j_2 callback;

        @Override
        public void b(f2.j_2 callback) {
            this.callback = callback;
        }

        @Override
        public void c(Activity activity, f2.n_2 listener) {
            // c shows nothing; it calls listener.a at once with new m3.n7("minutes", 30), so the
            // reward is delivered before the show call returns.
            listener.a(new m3.n7("minutes", 30));
        }
    }

    @Before
    public void start() throws Exception {
        // AppHost.start resets the app's static fields first, so each test begins with no user, no
        // regions and the SS type.
        host = AppHost.start();
        main = host.launchMain().get();
        home = WlwxMain.homeFragment;
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Matches on a prefix of the message, so extra text after the start is allowed; VipTest's
     * version needs an exact match.
     */
    static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void theNativeAdGetsNoAdReschedulesAndIsNeverAskedForAVip() {
        assertEquals(View.GONE, home.nativeAdView.getVisibility());
        // Clears any 777 message already queued, so the hasMessages check below can only pass if
        // loadAd itself posted one.
        home.timeoutHandler.removeMessages(777);
        home.loadAd();
        assertTrue(home.timeoutHandler.hasMessages(777));
        ShadowLog.clear();
        // Moves the main looper's clock 61 seconds ahead so that delayed work runs; by then the
        // native ad load must have logged its failure.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(logged("WlwxVpnStateFragment", "onAdFailedToLoad"));

        home.timeoutHandler.removeMessages(777);
        // With the plan "vip", loadAd must post no 777 message and the native ad view must stay
        // GONE.
        UserInfo.plan = "vip";
        home.loadAd();
        assertFalse(home.timeoutHandler.hasMessages(777));
        assertEquals(View.GONE, home.nativeAdView.getVisibility());
    }

    @Test
    public void theHomeAdButtonShowsOnlyAReadyNetworkAndReloads() {
        home.adButton.performClick();
        // The button asks in a dialog first; confirming while no network has an ad ready only
        // gives the ad_not_ready toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.ad_not_ready), toast());

        // With the ready flag set, confirming tries the show; it fails in this environment, logs
        // onUnityAdsShowFailure and clears the flag.
        home.unityAdReady = true;
        home.adButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("AD_Helper", "onUnityAdsShowFailure"));
        assertFalse(home.unityAdReady);

        // A SKIPPED completion only gives the skip toast; no time is added.
        new RewardAdShowListener(home).onUnityAdsShowComplete("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.SKIPPED);
        assertEquals(main.getString(R.string.ad_skiped), toast());
    }

    @Test
    public void anAdmobRewardAddsHalfAnHourAndTheAdReloadsWhenDismissed() {
        GrantingAd ad = new GrantingAd();
        home.adHelper.rewardedAd = ad;
        // The reward is 30 minutes, which is 1800 seconds, so timeOutSeconds must grow by exactly
        // that.
        int before = home.timeOutSeconds;
        home.showAdmobReward();
        assertEquals(before + 1800, home.timeOutSeconds);
        assertEquals(main.getString(R.string.ad_complete), toast());
        // The new time is also sent to the tunnel service as its errorCode; comparing against
        // before + 1799 leaves room for one second to pass.
        assertTrue(host.tunnel.errorCode >= before + 1799);

        // Calling b on the stored callback makes the helper drop its ad, so isAdLoaded is false
        // until a new load finishes.
        ad.callback.b();
        assertNull(home.adHelper.rewardedAd);
        assertFalse(home.adHelper.isAdLoaded());
    }

    @Test
    public void theRegionPickersRewardsRecordTheirTimeAndReload() {
        WlwxAreaActivity area = Robolectric.buildActivity(WlwxAreaActivity.class).setup().get();
        new ActivityAdShowListener(area).onUnityAdsShowComplete("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.SKIPPED);
        assertEquals(area.getString(R.string.ad_skiped), toast());
        // A skipped ad writes nothing, so last_show_time still reads as the default 0.
        assertEquals(0, area.getSharedPreferences("show_ad_time", 0).getLong("last_show_time", 0));

        // Taken before the completion in seconds, so a time written during the completion must be
        // at least this value.
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        new ActivityAdShowListener(area).onUnityAdsShowComplete("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        assertEquals(area.getString(R.string.ad_complete), toast());
        assertTrue(area.getSharedPreferences("show_ad_time", 0).getLong("last_show_time", 0) >= now);
        assertFalse(area.unityAdReady);

        // The file is cleared first, so the value checked below can only come from the rewarded
        // path writing it again.
        area.getSharedPreferences("show_ad_time", 0).edit().clear().commit();
        area.adManager.rewardedAd = new GrantingAd();
        area.showAdmobReward();
        assertTrue(area.getSharedPreferences("show_ad_time", 0).getLong("last_show_time", 0) >= now);
    }

    @Test
    public void menuChoicesAreLoggedAsAnalyticsEvents() {
        home.getView().findViewById(R.id.wlwx_select_app_view).performClick();
        // The click is logged as a select_content event that names the row chosen.
        assertTrue(logged("FirebaseAnalytics", "select_content vpnstate=select_app"));
    }
}
