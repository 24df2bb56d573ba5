/*
 * Sets up and tears down the environment that every test class here runs in, and gives them shared
 * helpers. start clears the app's static fields, starts a ConfigServer on a free port, writes its
 * address as the app's "last_url", grants VPN consent, and makes bindService answer with the
 * VpnTunnelService's own binder. The order matters: start must come before launchMain, and stop
 * settles the pending requests before the server shuts down. The static helpers read the newest
 * dialog and toast, wait on the main looper, install packages for the app picker, and list the
 * texts on screen.
 */
package com.dratavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import app.config.AppConfigHandler;
import app.config.WlwxLoginHandler;
import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.http.HttpClient;
import app.vpn.HomeFragment;
import app.vpn.UrlLauncher;
import app.vpn.VpnType;

import configserver.ConfigServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.ssvpn.vpn.VpnTunnelService;

/**
 * The host's part of a run: the server stand-in on 127.0.0.1, the app's "last_url" setting pointing
 * at it, the tunnel service bound as Android would bind it, and the VPN consent already given. Robolectric keeps static fields
 * between tests, so the app's are reset here to their first values.
 */
public final class AppHost {
    /**
     * Null when start was given a server address.
     */
    public ConfigServer server;
    public VpnTunnelService tunnel;

    public static AppHost start() throws Exception {
        return start(null);
    }

    /** With a server address, the app uses that server; without, a stand-in started here. */
    public static AppHost start(String serverUrl) throws Exception {
        AppHost host = new AppHost();
        resetStatics();
        if (serverUrl == null) {
            // Port 0 lets the system choose a free port; baseUrl reports the address that was
            // actually bound.
            host.server = ConfigServer.start(0);
            serverUrl = host.server.baseUrl();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Written before any activity starts, so the app's first request already goes to this
        // server.
        app.getSharedPreferences("usrinfo", 0).edit().putString("last_url", serverUrl).commit();
        // A null result makes VpnService.prepare report consent as given, so no consent activity
        // is needed.
        ShadowVpnService.setPrepareResult(null);
        host.tunnel = Robolectric.setupService(VpnTunnelService.class);
        // Every bind to this component gets the binder that the tunnel instance itself returned,
        // so tests can read host.tunnel to see what the app asked for.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnTunnelService.class), host.tunnel.onBind(null));
        return host;
    }

    /**
     * Starts WlwxMain and waits until the config and the device account have arrived and no request
     * is left running.
     */
    public ActivityController<WlwxMain> launchMain() throws InterruptedException {
        ActivityController<WlwxMain> main = Robolectric.buildActivity(WlwxMain.class).setup();
        // expirationDate was cleared to "" in resetStatics, so a non-empty value shows the account
        // answer has arrived.
        idleUntil("the config and the account", () -> AppConfigHandler.configLoaded
                && WlwxLoginHandler.loggedIn && !UserInfo.expirationDate.isEmpty());
        settle();
        return main;
    }

    /**
     * Runs the main looper until every request has answered, including those the answers start:
     * no request running and nothing to run on the looper, five times in a row.
     */
    public static void settle() throws InterruptedException {
        // The cast assumes that HttpClient runs requests on a ThreadPoolExecutor; its active count
        // tells whether a request is still in flight.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpClient.client.getThreadPool();
        long deadline = System.currentTimeMillis() + 10_000;
        // Only rounds that are quiet one after another count; any busy round sets the count back
        // to 0. With 20 ms sleeps this needs at least about 100 ms of quiet.
        for (int quiet = 0; quiet < 5; ) {
            assertTrue("timed out waiting for the requests", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Lets the requests still running answer, so that none reaches the next test; then stops. */
    public void stop() throws InterruptedException {
        // Settling first means no answer arrives after the server is stopped or during the next
        // test.
        settle();
        if (server != null) {
            server.stop();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets each static to the value the app starts with, because Robolectric keeps statics between
     * tests. A static that a test changes and that is missing here carries over into the next
     * test.
     */
    public static void resetStatics() {
        UserInfo.registered = false;
        UserInfo.userName = UserInfo.password = UserInfo.email = UserInfo.plan = UserInfo.userCode = "";
        UserInfo.expirationDate = UserInfo.realplanend = "";
        UserInfo.planRank = UserInfo.counter = 0;
        SelectHistory.regions = null;
        // -1 means that no region is selected and no earlier one is remembered.
        SelectHistory.selectedIndex = SelectHistory.lastIndex = -1;
        AppConfigHandler.servers = null;
        AppConfigHandler.notice = AppConfigHandler.noticeUrl = "";
        AppConfigHandler.loading = AppConfigHandler.configLoaded = AppConfigHandler.hasInvited = false;
        AppConfigHandler.configVersion = 0;
        AppConfigHandler.defaultType = 1;
        WlwxLoginHandler.loggedIn = WlwxLoginHandler.loggingIn = false;
        UrlLauncher.configUrlOverride = null;
        UrlLauncher.configIndex = 0;
        HomeFragment.vpnType = VpnType.SS;
        HomeFragment.pendingRefresh = HomeFragment.pendingTabSwitch = false;
        // Stays null until a new WlwxMain sets it while creating its home fragment.
        WlwxMain.homeFragment = null;
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is tested before any idling, so one that already holds returns after a
        // single idle; the idle after the loop runs any work the condition's change posted.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app on the host, for the app picker to list. */
    public static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Registers the package with Robolectric's package manager so queries for installed apps
        // list it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static AlertDialog dialog() {
        // The newest AlertDialog that Robolectric recorded, or null if none was shown, in which
        // case press throws.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click runs the work the button's listener posted before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        // Text of the newest toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text is tested first: a labeled CheckBox or RadioButton gives its label, while one with
        // empty text gives "[on]" or "[off]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof Checkable) {
            out.add(((Checkable) view).isChecked() ? "[on]" : "[off]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, which yields the layout order the
            // list promises.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
