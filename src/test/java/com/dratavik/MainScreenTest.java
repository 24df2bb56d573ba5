/*
 * Tests the splash countdown, the main screen's tabs and back dialog, the feedback and review
 * buttons, the payment broadcast, the network and boot notifications, the About questions and
 * BroadcastRegistrar. Each test gets its own AppHost, started before the test and stopped after
 * it. WlwxMain is opened through host.launchMain. The looper is moved on in virtual time with idle
 * or idleFor, so timed steps run without real waiting. Where work finishes on other threads,
 * idleUntil polls until a condition holds.
 */
package com.dratavik;

import static com.dratavik.AppHost.idleUntil;
import static com.dratavik.AppHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.crypto.SelectHistory;
import app.events.EventSink;
import app.receiver.BroadcastRegistrar;
import app.vpn.AboutFragment;
import app.vpn.AccountFragment;
import app.vpn.BuyFragment;
import app.vpn.HomeFragment;
import app.vpn.PagesAdapter;

import com.paivpn.ssandroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    AppHost host;

    /**
     * JUnit runs this before every test, so each test has a fresh host; the method below stops it
     * after the test.
     */
    @Before
    public void start() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void splashCountsDownThenOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView timer = splash.findViewById(R.id.timer);
        List<String> shown = new ArrayList<>();
        // The timer is read before each of six one-second steps. Reads happen at seconds 0 to 5,
        // so shown[0] is taken at second 0 and shown[4] at second 4. The text is read once more
        // after the sixth step, at second 6.
        for (int i = 0; i < 6; i++) {
            shown.add(timer.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // At second 0 the countdown shows 5, and by second 4 it has counted down to 1.
        assertEquals("App is done loading in: 5", shown.get(0));
        assertEquals("App is done loading in: 1", shown.get(4));
        // After the sixth second the countdown has ended, the splash has logged once under
        // AppOpenAdManager and it has started WlwxMain.
        assertEquals("Done.", timer.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").size() == 1);
        assertEquals(WlwxMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashRecreatedBeforeTheEndOpensTheMainScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity is recreated two seconds into the countdown.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // getNextStartedActivity takes the intent it returns off the queue. A null on the second
        // call therefore shows that WlwxMain was started exactly once across the recreate.
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void mainShowsThreeTabsAndBackLeavesForTheHomeScreen() throws Exception {
        WlwxMain main = host.launchMain().get();
        String[] titles = {"Connect", "VIP", "Account"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], main.tabLayout.getTabAt(i).getText().toString());
            assertNotNull(main.tabLayout.getTabAt(i).getIcon());
        }
        PagesAdapter pages = (PagesAdapter) main.viewPager.getAdapter();
        assertEquals(3, pages.getItemCount());
        // createFragment returns a new page per call, so the check covers the type built for each
        // position rather than a cached page.
        assertTrue(pages.createFragment(0) instanceof HomeFragment);
        assertTrue(pages.createFragment(1) instanceof BuyFragment);
        assertTrue(pages.createFragment(2) instanceof AccountFragment);

        // A MAIN activity with the HOME and DEFAULT categories is added so that an intent for the
        // home screen resolves to it.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, home);
        // Back asks first with a dialog titled sure_exit. Choosing the positive button starts the
        // home activity, and the main screen is not finishing afterwards.
        main.onBackPressed();
        assertEquals(main.getString(R.string.sure_exit), shadowOf(AppHost.dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        assertFalse(main.isFinishing());
    }

    @Test
    public void feedbackOpensTheMailChooserAndReviewFailsQuietlyWithoutAStore() throws Exception {
        WlwxMain main = host.launchMain().get();
        // The feedback button starts a chooser that wraps a mail intent of type message/rfc822.
        main.findViewById(R.id.main_kefu).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        main.findViewById(R.id.main_web).performClick();
        // Robolectric has no Play Store, so the review request fails. idle runs that failure, and
        // the test expects only a ReviewClient log line, with no crash.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ReviewClient").stream()
                .anyMatch(log -> log.msg.startsWith("Play Store app is either not installed")));
    }

    @Test
    public void thePaymentBroadcastRefreshesTheUserAndPicksALine() throws Exception {
        WlwxMain main = host.launchMain().get();
        // The index is reset to -1 so the wait below can tell when a line has been picked again
        // after the broadcast.
        SelectHistory.selectedIndex = -1;
        main.sendBroadcast(new Intent("wlwx_pay_wechat"));
        idleUntil("a line", () -> SelectHistory.selectedIndex >= 0);
        // Once the user is refreshed, the Connect tab shows Auto and the loading dialog has been
        // closed.
        assertEquals("Auto", WlwxMain.homeFragment.choosedVpnText.getText().toString());
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void networkAndBootBroadcastsPostTheirNotifications() {
        Context context = host.app();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver is called directly, without any broadcast, so each onReceive runs at once
        // and can be checked right after.
        WlwxBroadcastReceiver receiver = new WlwxBroadcastReceiver();

        // With no active network, no notification is posted under 1734.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(notifications).getNotification(1734));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("You join a network", shadowOf(shadowOf(notifications).getNotification(1734)).getContentTitle());

        // A boot broadcast posts its own notification under id 1737.
        receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("\u03c0Vpn is Off", shadowOf(shadowOf(notifications).getNotification(1737)).getContentTitle());
    }

    @Test
    public void aboutShowsFiveQuestionsEachWithItsAnswer() throws Exception {
        WlwxMain main = host.launchMain().get();
        AboutFragment about = new AboutFragment();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        ExpandableListView list = about.getView().findViewById(R.id.expandableListView);
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        for (int group = 0; group < 5; group++) {
            // expandGroup returns false for a group that is already expanded, so true here also
            // shows that each group starts collapsed.
            assertTrue(list.expandGroup(group));
            assertEquals(1, list.getExpandableListAdapter().getChildrenCount(group));
            TextView answer = (TextView) list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
            // Each question has exactly one answer, and each answer has more than ten characters.
            assertTrue(answer.getText().length() > 10);
        }
    }

    @Test
    public void aRegistrarRegistersItsReceiverOnlyWhileNeeded() {
        List<Intent> received = new ArrayList<>();
        // The anonymous subclass records each intent it receives, so the test can count
        // deliveries.
        BroadcastRegistrar registrar = new BroadcastRegistrar(new EventSink("test"), new IntentFilter("x.ping"), host.app()) {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // updateRegistration reads registered to decide whether the receiver should be registered
        // or removed.
        registrar.registered = true;
        registrar.updateRegistration();
        host.app().sendBroadcast(new Intent("x.ping"));
        // Robolectric delivers broadcasts through the main looper, so the receiver only runs after
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        registrar.registered = false;
        registrar.updateRegistration();
        // Unregistering also clears the receiver field. A broadcast sent afterwards is not
        // delivered, and the count stays at 1.
        assertNull(registrar.receiver);
        host.app().sendBroadcast(new Intent("x.ping"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
