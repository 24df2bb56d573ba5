/*
 * Tests WlwxAreaActivity, where the user picks a server line from SelectHistory.regions, filtered
 * by tabs. Before each test, the host is started, WlwxMain is launched, and the test waits until
 * all nine lines are loaded. The helpers read serverList, the shown and filtered lines. Rows are
 * built through lineAdapter.getView and checked for their labels or their selected mark. choose
 * clicks a row by its English name. Many checks work on shared static state in SelectHistory,
 * UserInfo and AppConfigHandler.
 */
package com.dratavik;

import static com.dratavik.AppHost.dialog;
import static com.dratavik.AppHost.idleUntil;
import static com.dratavik.AppHost.press;
import static com.dratavik.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppConfigHandler;
import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.vpn.HomeFragment;
import app.vpn.PrefsListStore;

import com.dratavik.data.SavedSelectItem;
import com.google.gson.JsonSyntaxException;

import com.paivpn.ssandroid.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {
    AppHost host;
    ActivityController<WlwxMain> main;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        main = host.launchMain();
        // Every test expects the nine lines that come from the host to be present before the area
        // screen opens.
        idleUntil("all lines", () -> SelectHistory.regions.size() == 9);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    WlwxAreaActivity open() {
        return Robolectric.buildActivity(WlwxAreaActivity.class).setup().get();
    }

    static List<String> shownLines(WlwxAreaActivity area) {
        List<String> names = new ArrayList<>();
        for (AppConfigHandler.Server line : area.serverList) {
            names.add(line.nameEn);
        }
        return names;
    }

    static String cell(WlwxAreaActivity area, int position, int id) {
        // Builds a new row for the position and returns the text of the given view in it.
        return ((TextView) area.lineAdapter.getView(position, null, area.listView).findViewById(id)).getText().toString();
    }

    /** The shown lines whose row carries the selected mark. */
    static List<String> marked(WlwxAreaActivity area) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < area.serverList.size(); i++) {
            ImageView mark = area.lineAdapter.getView(i, null, area.listView).findViewById(R.id.line_select_mark);
            // A row counts as marked when its mark image was created from line_selected.
            if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.line_selected) {
                names.add(area.serverList.get(i).nameEn);
            }
        }
        return names;
    }

    static int position(WlwxAreaActivity area, String name) {
        return shownLines(area).indexOf(name);
    }

    static void choose(WlwxAreaActivity area, String name) {
        // position gives -1 for a name that is not shown, and that -1 would be passed to the
        // click.
        int position = position(area, name);
        area.listView.performItemClick(null, position, position);
    }

    @Test
    public void everyLineIsPingedAndShowsOkOrFail() throws Exception {
        // Port 0 lets the system choose a free port. Closing the socket leaves vipQuickPort
        // pointing at a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfigHandler.vipQuickPort = closed.getLocalPort();
        }
        WlwxAreaActivity area = open();
        // Each line's load starts at 0 and is set by its ping: above 0 for an answer, -1 for a
        // failure. The test waits until no line is still at 0.
        idleUntil("the pings", () -> SelectHistory.regions.stream().allMatch(line -> line.load != 0));
        assertTrue(SelectHistory.regions.get(0).load > 0);
        // The second line (United States) is expected to fail, and its row shows Fail while the
        // first shows OK.
        assertEquals(-1, SelectHistory.regions.get(1).load);
        assertEquals("OK", cell(area, 0, R.id.line_speed));
        assertEquals("Fail", cell(area, 1, R.id.line_speed));
        assertEquals("United States", cell(area, 1, R.id.line_text));
    }

    @Test
    public void withoutLinesADialogSaysSoAndClosesTheScreen() {
        // With regions null, the screen shows a dialog with wait_server_load, and the positive
        // button closes the screen.
        SelectHistory.regions = null;
        WlwxAreaActivity area = open();
        assertEquals(area.getString(R.string.wait_server_load), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(area.isFinishing());
    }

    @Test
    public void theTabsFilterTheLinesAndMarkTheChosenOne() throws Exception {
        SelectHistory.selectedIndex = 2;
        SelectHistory.saveSelectedItem(host.app());
        // The short sleep gives the second save a later timestamp, so index 1 (United States) is
        // the most recent choice and the one that gets the mark.
        Thread.sleep(5);
        SelectHistory.selectedIndex = 1;
        SelectHistory.saveSelectedItem(host.app());
        WlwxAreaActivity area = open();
        assertEquals(9, area.serverList.size());
        assertEquals(List.of("United States"), marked(area));
        // Tab 1 shows only Auto, which has no mark. Tab 2 leaves out United Kingdom and Germany,
        // giving 7 lines. Tab 3 leaves out Auto, giving 8. Tab 4 keeps United States and Japan.
        // The United States mark stays on wherever that line is shown.
        area.tabLayout.getTabAt(1).select();
        assertEquals(List.of("Auto"), shownLines(area));
        assertEquals(List.of(), marked(area));
        area.tabLayout.getTabAt(2).select();
        assertEquals(7, area.serverList.size());
        assertTrue(!shownLines(area).contains("United Kingdom") && !shownLines(area).contains("Germany"));
        area.tabLayout.getTabAt(3).select();
        assertEquals(8, area.serverList.size());
        assertTrue(!shownLines(area).contains("Auto"));
        assertEquals(List.of("United States"), marked(area));
        area.tabLayout.getTabAt(4).select();
        assertEquals(List.of("United States", "Japan"), shownLines(area));
        assertEquals(List.of("United States"), marked(area));
    }

    @Test
    public void theSavedListReadsEmptyItemsAsNothingAndRejectsTrailingText() {
        PrefsListStore store = new PrefsListStore(host.app());
        // The text after the JSON object is read as a second, blank item, and loadList returns
        // null for it.
        store.prefs.edit().putString("k", "{\"regionCode\":4,\"timeStamp\":9}\u201a\u2017\u201a ").commit();
        List<Object> items = store.loadList("k", SavedSelectItem.class);
        assertEquals(4, ((SavedSelectItem) items.get(0)).regionCode);
        assertNull(items.get(1));
        // Text after the object that is not blank makes loadList throw JsonSyntaxException.
        store.prefs.edit().putString("k", "{\"regionCode\":4} x").commit();
        assertThrows(JsonSyntaxException.class, () -> store.loadList("k", SavedSelectItem.class));
    }

    @Test
    public void topTierAndHigherRankLinesAreRefused() {
        WlwxAreaActivity area = open();
        // Taiwan games is refused with a toast and the screen stays open.
        choose(area, "Taiwan games");
        assertEquals("专线线路仅用于游戏模式", toast());
        assertTrue(!area.isFinishing());

        choose(area, "Singapore");
        assertEquals(area.getString(R.string.only_for_vip), shadowOf(dialog()).getMessage().toString());
        // Confirming the only_for_vip dialog sets HomeFragment.pendingTabSwitch and closes the
        // screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(HomeFragment.pendingTabSwitch);
        assertTrue(area.isFinishing());
    }

    @Test
    public void anExpiredAccountIsSentToBuyOrOfferedAnAdOnNoLimitLines() {
        // A date in the past marks the account as expired.
        UserInfo.expirationDate = "2001-01-01 00:00:00";
        WlwxAreaActivity area = open();
        choose(area, "Japan");
        assertEquals(area.getString(R.string.account_need_buy), shadowOf(dialog()).getMessage().toString());

        // unityAdReady is set by hand: when true, choosing Auto asks for a video first and the
        // screen stays open; when false, the screen closes at once.
        area.unityAdReady = true;
        choose(area, "Auto");
        assertEquals(area.getString(R.string.watch_video_first), shadowOf(dialog()).getMessage().toString());
        assertTrue(!area.isFinishing());

        area.unityAdReady = false;
        choose(area, "Auto");
        assertTrue(area.isFinishing());
    }

    @Test
    public void aChosenLineIsSavedAndShownOnTheConnectTab() {
        WlwxAreaActivity area = open();
        choose(area, "Japan");
        assertTrue(area.isFinishing());
        // Japan is at index 2 of regions, and it is saved with regionCode 3 together with a
        // timestamp under saved_select_itmes.
        assertEquals(2, SelectHistory.selectedIndex);
        assertEquals(2, SelectHistory.lastIndex);
        String saved = PreferenceManager.getDefaultSharedPreferences(host.app()).getString("saved_select_itmes", "");
        // The stored value is also passed as the message, so a failure shows what was saved.
        assertTrue(saved, saved.startsWith("{\"regionCode\":3,\"timeStamp\":"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("select_area") && log.msg.contains("selected_area=日本")));

        // Pausing and resuming WlwxMain makes the Connect tab show the chosen line's name.
        main.pause().resume();
        assertEquals("Japan", WlwxMain.homeFragment.choosedVpnText.getText().toString());
    }

    @Test
    public void theServersChangedBroadcastRefiltersTheOpenList() {
        WlwxAreaActivity area = open();
        area.tabLayout.getTabAt(1).select();
        AppConfigHandler.Server extra = new AppConfigHandler.Server();
        extra.nameEn = "Extra";
        extra.country = "DE";
        // Extra is given type no_limit and is expected to join Auto under tab 1 after the
        // broadcast.
        extra.type = "no_limit";
        extra.regionCode = 30;
        SelectHistory.regions.add(extra);
        LocalBroadcastManager.getInstance(host.app()).sendBroadcast(new Intent("com.paivpn.servers.changed"));
        // The local broadcast is handled on the area's main looper, so idling it runs the refilter
        // and the server_loaded toast.
        shadowOf(area.getMainLooper()).idle();
        assertEquals(area.getString(R.string.server_loaded), toast());
        assertEquals(List.of("Auto", "Extra"), shownLines(area));
    }
}
