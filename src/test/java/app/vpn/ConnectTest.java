/*
 * Robolectric tests for the connect flow of the home screen. Each test starts AppHost with the
 * local config server and the bound VpnTunnelService, launches WlwxMain, and clicks views of
 * WlwxMain.homeFragment. The results are checked in three places: on screen, in
 * host.tunnel.tunnels keyed by tunnel id, and in what host.server recorded. idleUntil runs the
 * main looper while requests answer on other threads, so every asynchronous step is waited for,
 * not assumed. Static fields such as UserInfo.plan, SelectHistory.selectedIndex and
 * HomeFragment.vpnType are set directly, which works because AppHost.start resets them before each
 * test.
 */
package app.vpn;

import static com.dratavik.AppHost.dialog;
import static com.dratavik.AppHost.idleUntil;
import static com.dratavik.AppHost.press;
import static com.dratavik.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;

import app.config.AppConfigHandler;
import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.tunnel.TunnelConfig;
import app.vpn2.IVpnTunnelService;
import app.vpn2.TunnelRequest;

import com.dratavik.AppHost;
import com.dratavik.ConnectReport;
import com.dratavik.WlwxAppSelect;
import com.dratavik.WlwxAreaActivity;
import com.dratavik.WlwxMain;
import com.paivpn.ssandroid.R;
import com.unity3d.ads.UnityAds;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    AppHost host;
    WlwxMain main;
    HomeFragment home;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        main = host.launchMain().get();
        home = WlwxMain.homeFragment;
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * The id must be in the home fragment's view; otherwise findViewById returns null and the
     * click throws NullPointerException.
     */
    void tap(int id) {
        home.getView().findViewById(id).performClick();
    }

    String shown(int id) {
        // The view must be a TextView; this returns its current text.
        return ((android.widget.TextView) home.getView().findViewById(id)).getText().toString();
    }

    void connect() throws Exception {
        tap(R.id.wlwx_connect_button);
        // Fails after 10 seconds if the VPN manager never reaches CONNECTED.
        idleUntil("the tunnel", () -> home.ssVpnManager.state == VpnState.CONNECTED);
    }

    /**
     * Takes intents off Robolectric's queue of started activities until one targets the class.
     * Every intent taken on the way is gone, so a second call sees only later starts;
     * aConnectBefore... relies on this to prove a single report.
     */
    Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket on
        // return, so nothing listens on the returned port unless another socket takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void withoutNetworkTheButtonOnlyTellsSo() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the button report no network; no connect is tried and the
        // state stays DISCONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(R.id.wlwx_connect_button);
        assertEquals(main.getString(R.string.toast_net_error), toast());
        assertEquals(VpnState.DISCONNECTED, home.ssVpnManager.state);
    }

    @Test
    public void connectStartsTheTunnelWithTheChosenLineAndReportsIt() throws Exception {
        // selected_pkgs holds package names joined by ';'; the tunnel request must carry that
        // string unchanged.
        main.getSharedPreferences("saved_app_list_v2", 0).edit().putString("selected_pkgs", "com.a;com.b").commit();
        tap(R.id.wlwx_connect_button);
        // The label changes to connecting at once, before the tunnel is up.
        assertEquals(main.getString(R.string.wlwx_connecting), shown(R.id.wlwx_connect_text));
        idleUntil("the tunnel", () -> home.ssVpnManager.state == VpnState.CONNECTED);
        assertEquals(main.getString(R.string.wlwx_connected), shown(R.id.wlwx_connect_text));
        assertTrue(started(ConnectReport.class) != null);

        // The home screen always starts its tunnel under the id "pai_vpn_common_id"; host, port,
        // password and method come from the line that the config server served.
        TunnelRequest request = host.tunnel.tunnels.get("pai_vpn_common_id");
        assertEquals("127.0.0.1", request.config.host);
        assertEquals(host.server.port(), request.config.port);
        assertEquals("free-line-pass", request.config.password);
        assertEquals("aes-256-gcm", request.config.method);
        assertEquals("com.a;com.b", request.selectedPackages);
        // The connect report is logged after the tunnel comes up, so it is waited for rather than
        // checked at once.
        idleUntil("the report", () -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("connect_analysis") && log.msg.contains("result=SUCCESS")));
    }

    @Test
    public void theServiceAnswersThroughItsBinderProxyWithTheRequestWhole() throws Exception {
        // The proxy sends every call through Parcel marshalling to the service's binder, so the
        // checks prove that TunnelRequest and its nested TunnelConfig survive the round trip field
        // by field.
        IVpnTunnelService proxy = new IVpnTunnelService.Stub.Proxy(host.tunnel.binder);
        TunnelRequest request = new TunnelRequest();
        request.tunnelId = "t1";
        request.selectedPackages = "com.a";
        request.config = new TunnelConfig();
        request.config.host = "127.0.0.1";
        request.config.port = host.server.port();
        request.config.password = "pw";
        request.config.method = "chacha20";
        // startTunnel and stopTunnel both return 0 on success.
        assertEquals(0, proxy.startTunnel(request));
        TunnelRequest kept = host.tunnel.tunnels.get("t1");
        assertEquals("com.a", kept.selectedPackages);
        assertEquals(host.server.port(), kept.config.port);
        assertEquals("pw", kept.config.password);
        assertEquals("chacha20", kept.config.method);
        assertTrue(proxy.isTunnelActive("t1"));
        // setErrorCode takes no tunnel id, yet getErrorCode("t1") reads the value back; after
        // stopTunnel the same read gives 0.
        proxy.setErrorCode(1234);
        assertEquals(1234, proxy.getErrorCode("t1"));
        assertEquals(0, proxy.stopTunnel("t1"));
        assertFalse(proxy.isTunnelActive("t1"));
        assertEquals(0, proxy.getErrorCode("t1"));
    }

    @Test
    public void aConnectBeforeTheServiceIsBoundWaitsForItAndReportsOnce() throws Exception {
        // With the bound service cleared, the connect starts before a binding exists and must wait
        // for it. Calling started twice shows that exactly one ConnectReport was opened.
        home.ssVpnManager.serviceConnection.service = null;
        connect();
        assertTrue(started(ConnectReport.class) != null);
        assertNull(started(ConnectReport.class));
    }

    @Test
    public void anExpiredPlanStopsTheTunnelThatOpenConnectModeStarted() throws Exception {
        // Under the "game" plan, open connect mode with an app chosen connects; moving realplanend
        // into the past and refreshing the time must then remove the tunnel.
        UserInfo.plan = "game";
        main.getSharedPreferences("saved_app_list_v2", 0).edit().putString("selected_pkgs", "com.a").commit();
        ((RadioButton) home.getView().findViewById(R.id.type_openconnect)).performClick();
        connect();
        UserInfo.realplanend = "2001-01-01 00:00:00";
        home.refreshVpnTime();
        idleUntil("the stop", () -> host.tunnel.tunnels.isEmpty());
    }

    @Test
    public void anUnreachableLineEndsDisconnectedWithTheConnectError() throws Exception {
        // Pointing the free line at a port with no listener makes the connect fail; the state
        // falls back to DISCONNECTED with no tunnel left.
        AppConfigHandler.freeQuickPort = closedPort();
        tap(R.id.wlwx_connect_button);
        idleUntil("the error", () -> main.getString(R.string.toast_connect_error).equals(toast()));
        assertEquals(VpnState.DISCONNECTED, home.ssVpnManager.state);
        assertEquals(main.getString(R.string.wlwx_connect), shown(R.id.wlwx_connect_text));
        assertTrue(host.tunnel.tunnels.isEmpty());
    }

    @Test
    public void limitedLinesStopWithDialogsThatOpenTheVipTab() throws Exception {
        // Index 4 is the Singapore region, which this account may not use, so the connect stops at
        // a dialog; its positive button moves the pager to page 1, the VIP tab.
        SelectHistory.selectedIndex = 4;
        tap(R.id.wlwx_connect_button);
        assertEquals("Singapore", SelectHistory.regions.get(SelectHistory.selectedIndex).nameEn);
        assertEquals("\u5df2\u7ecf\u8fc7\u671f\uff0c\u8bf7\u8d2d\u4e70VIP\u6216\u8005\u9009\u62e9\u514d\u8d39\u7ebf\u8def",
                shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, main.viewPager.getCurrentItem());

        main.viewPager.setCurrentItem(0);
        // Under OPENVPN with an app chosen, the selected region becomes the one named "Taiwan
        // games", and a second dialog refuses it the same way.
        HomeFragment.vpnType = VpnType.OPENVPN;
        main.getSharedPreferences("saved_app_list_v2", 0).edit().putString("selected_pkgs", "com.a").commit();
        tap(R.id.wlwx_connect_button);
        assertEquals("Taiwan games", SelectHistory.regions.get(SelectHistory.selectedIndex).nameEn);
        assertEquals("请升级到游戏专线，影音组不能选择专线", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, main.viewPager.getCurrentItem());
        // Neither refusal may leave a tunnel behind.
        assertTrue(host.tunnel.tunnels.isEmpty());
    }

    @Test
    public void whileConnectedTheLineAndTypeStayAndDisconnectAsksFirst() throws Exception {
        connect();
        // While connected, the line row only toasts and opens no picker.
        tap(R.id.wlwx_vpn_des_layout);
        assertEquals(main.getString(R.string.toast_disconnect_first), toast());
        int line = SelectHistory.selectedIndex;
        ((RadioButton) home.getView().findViewById(R.id.type_openconnect)).performClick();
        // The type switch toast adds " : " and the state name to toast_disconnect_first, and the
        // radio group is put back to SS.
        assertEquals(main.getString(R.string.toast_disconnect_first) + " : CONNECTED", toast());
        assertEquals(VpnType.SS, HomeFragment.vpnType);
        assertTrue(((RadioButton) home.getView().findViewById(R.id.type_ss)).isChecked());
        assertEquals(line, SelectHistory.selectedIndex);
        assertEquals(main.getString(R.string.state_address), shown(R.id.wlwx_vpn_line_text));
        // The refused switch saves nothing, so VPN_TYPE still reads as the default -1.
        assertEquals(-1, main.getSharedPreferences("usrinfo", 0).getInt("VPN_TYPE", -1));

        tap(R.id.wlwx_connect_button);
        // Disconnecting asks for confirmation first, with sure_disconnect as the dialog title.
        assertEquals(main.getString(R.string.sure_disconnect), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil("the stop", () -> home.ssVpnManager.state == VpnState.DISCONNECTED);
        assertEquals(main.getString(R.string.wlwx_connect), shown(R.id.wlwx_connect_text));
        assertTrue(host.tunnel.tunnels.isEmpty());
        // When the tunnel ends, the server records the user name, a space and the client address.
        assertEquals(UserInfo.userName + " 127.0.0.1", host.server.endedConnections.get(0));
    }

    @Test
    public void anExpiredPlanShowsTheCountdownARewardExtendsItAndTheTunnelEndsWithIt() throws Exception {
        // With both dates in the past, the connect runs on a rewarded countdown: the remaining
        // 1800 seconds are shown, the ad button appears and the time goes to the tunnel as
        // errorCode.
        UserInfo.expirationDate = UserInfo.realplanend = "2001-01-01 00:00:00";
        connect();
        assertEquals(View.VISIBLE, home.countTimerText.getVisibility());
        assertEquals(View.VISIBLE, home.adButton.getVisibility());
        assertEquals(1800, host.tunnel.errorCode);

        new RewardAdShowListener(home).onUnityAdsShowComplete("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        assertEquals(main.getString(R.string.ad_complete), toast());
        // A completed reward adds 1800 seconds: 1800 + 1800 = 3600, less the seconds already
        // passed, so the value is above 3500 and the timer reads 00:59:xx.
        assertTrue(host.tunnel.errorCode > 3500);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(home.countTimerText.getText().toString().contains("00:59:"));
        // After 1800 seconds about 1800 remain and the tunnel stays up; after another 1800 the
        // time is used up, the state becomes TIME_OUT and the tunnel is removed.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertEquals(VpnState.CONNECTED, home.ssVpnManager.state);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertEquals(VpnState.TIME_OUT, home.ssVpnManager.state);
        assertTrue(host.tunnel.tunnels.isEmpty());
    }

    @Test
    public void theVpnTypeIsSavedAndReadBackOnTheNextStart() throws Exception {
        ((RadioButton) home.getView().findViewById(R.id.type_openconnect)).performClick();
        // The openconnect radio saves VPN_TYPE as 2, and the line row shows no_need_choose in
        // place of a line.
        assertEquals(2, main.getSharedPreferences("usrinfo", 0).getInt("VPN_TYPE", -1));
        assertEquals(main.getString(R.string.no_need_choose), shown(R.id.wlwx_vpn_line_text));

        // The static is set back to SS before a new WlwxMain is created, so only the saved
        // preference can bring back OPENVPN and the checked radio.
        HomeFragment.vpnType = VpnType.SS;
        Robolectric.buildActivity(WlwxMain.class).setup();
        assertEquals(VpnType.OPENVPN, HomeFragment.vpnType);
        assertTrue(((RadioButton) WlwxMain.homeFragment.getView().findViewById(R.id.type_openconnect)).isChecked());
    }

    @Test
    public void openConnectWithoutAnAppOpensThePickerAndShowsTheChosenApp() throws Exception {
        ((RadioButton) home.getView().findViewById(R.id.type_openconnect)).performClick();
        tap(R.id.wlwx_connect_button);
        // Openconnect mode with no app chosen asks for one; the positive button opens
        // WlwxAppSelect for a result.
        assertEquals(main.getString(R.string.toast_choose_a_app), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WlwxAppSelect.class.getName(), picker.getComponent().getClassName());

        // The package must be installed so its label can be looked up; the saved selection then
        // stands for what the picker returned.
        AppHost.install("com.example.maps", "Maps", 0);
        main.getSharedPreferences("saved_app_list_v2", 0).edit().putString("selected_pkgs", "com.example.maps").commit();
        // On RESULT_OK the home screen reads selected_pkgs again and shows the app's label.
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, null);
        assertEquals("Maps", shown(R.id.wlwx_choosed_app_text));
    }

    @Test
    public void theRowsOpenThePickerTheAccountAndTheNotice() throws Exception {
        // A second WlwxMain replaces WlwxMain.homeFragment, so home is read again before any tap.
        main = Robolectric.buildActivity(WlwxMain.class).setup().get();
        home = WlwxMain.homeFragment;
        tap(R.id.wlwx_vpn_des_layout);
        assertTrue(started(WlwxAreaActivity.class) != null);

        tap(R.id.wlwx_vpn_time_layout);
        assertEquals(main.getString(R.string.user_info), shadowOf(dialog()).getTitle().toString());

        // The notice text comes from the config server; tapping it opens the notice address with
        // the language and the user name added as query parameters.
        assertEquals("New lines in Singapore and Hong Kong", shown(R.id.wlwx_notice_view));
        tap(R.id.wlwx_notice_view);
        assertEquals("https://notice.example/news?lang=en&username=" + UserInfo.userName,
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theGiftRowsRatingOpensTheStoreAndGivesTheReward() throws Exception {
        // expires is in milliseconds and is read from the server's own account record.
        long before = host.server.accounts.get(UserInfo.userName).expires;
        // Requesting user info again brings in the gift row's visibility; settle waits until every
        // request has answered.
        home.userInfoHandler.requestUserInfo(new RefreshUiCallback(home));
        AppHost.settle();
        assertEquals(View.VISIBLE, home.giftLayout.getVisibility());
        tap(R.id.wlwx_gift_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.paivpn.ssandroid", shadowOf(main).getNextStartedActivity().getDataString());
        // Rating gives the reward, which raises planRank to 1 and moves expires on by 3 × 24 ×
        // 3600 × 1000 = 259,200,000 ms, three days.
        idleUntil("the reward", () -> UserInfo.planRank == 1);
        assertEquals(before + 3 * 24 * 3600 * 1000L, host.server.accounts.get(UserInfo.userName).expires);
        assertEquals(View.GONE, home.giftLayout.getVisibility());
        // The reward opens no region picker.
        assertNull(started(WlwxAreaActivity.class));
    }
}
