/*
 * Tests WlwxAppSelect, the screen where the user switches apps on and off with a switch per row, a
 * search box and a select-all switch. Before each test, three packages are added to Robolectric's
 * package manager, and one of them is flagged as a system app. open() waits until the activity has
 * built its adapter. shown() reads the labels of the filtered rows, sorted so the order of the
 * list does not matter. entry() finds one entry among all apps whatever the filter. Packages that
 * are switched off are listed in selectedPackages and have checked == 0.
 */
package com.dratavik;

import static com.dratavik.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import app.vpn.AppEntry;

import com.paivpn.ssandroid.R;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {

    /**
     * JUnit runs this before every test, so each test starts with Street Maps, Notes and the
     * system app Settings installed.
     */
    @Before
    public void installApps() {
        AppHost.install("com.example.maps", "Street Maps", 0);
        AppHost.install("com.example.notes", "Notes", 0);
        AppHost.install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
    }

    static ActivityController<WlwxAppSelect> open() throws Exception {
        ActivityController<WlwxAppSelect> picker = Robolectric.buildActivity(WlwxAppSelect.class).setup();
        // The adapter is only set once the app list has been built, so a test that read adapter
        // straight after setup would find it null.
        idleUntil("the app list", () -> picker.get().adapter != null);
        return picker;
    }

    static List<String> shown(WlwxAppSelect picker) {
        List<String> labels = new ArrayList<>();
        for (AppEntry entry : picker.adapter.filteredApps) {
            labels.add(entry.label);
        }
        // Passing null to sort uses the labels' natural order, so the result can be compared with
        // a fixed, alphabetical list.
        labels.sort(null);
        return labels;
    }

    static AppEntry entry(WlwxAppSelect picker, String packageName) {
        for (AppEntry entry : picker.adapter.allApps) {
            if (entry.packageName.equals(packageName)) {
                return entry;
            }
        }
        // Returns null when no installed app has this package name.
        return null;
    }

    @Test
    public void listsTheUserAppsWithoutThisOne() throws Exception {
        // Settings has FLAG_SYSTEM and the app itself is left out, so only the two user apps
        // remain.
        assertEquals(List.of("Notes", "Street Maps"), shown(open().get()));
    }

    @Test
    public void listsTheLauncherAppsWhenNoUserAppIsInstalled() throws Exception {
        // Both user apps are removed and this app is flagged as system, so no installed package is
        // left without FLAG_SYSTEM.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.maps");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.notes");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.paivpn.ssandroid").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ComponentName home = new ComponentName("com.example.settings", "com.example.settings.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Settings gets a MAIN/LAUNCHER activity, and the test expects the picker then to list it
        // as the only row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, launcher);
        assertEquals(List.of("Settings"), shown(open().get()));
    }

    @Test
    public void theSearchFiltersByLabelIgnoringCase() throws Exception {
        WlwxAppSelect picker = open().get();
        ((EditText) picker.findViewById(R.id.search_box)).setText("MAP");
        // Filtering does not finish at once, so the test waits for the single match.
        idleUntil("the filter", () -> picker.adapter.filteredApps.size() == 1);
        assertEquals(List.of("Street Maps"), shown(picker));
    }

    @Test
    public void tappingARowOrItsSwitchTurnsTheAppOffAndOn() throws Exception {
        WlwxAppSelect picker = open().get();
        int maps = picker.adapter.filteredApps.indexOf(entry(picker, "com.example.maps"));
        // Clicking the row switches Maps off: its checked becomes 0 and its package joins
        // selectedPackages.
        picker.appListView.performItemClick(null, maps, maps);
        assertEquals(0, entry(picker, "com.example.maps").checked);
        assertEquals(List.of("com.example.maps"), picker.selectedPackages);

        // getView with no view to reuse builds a new row for the same position, so its switch
        // shows the entry's current state.
        Switch itemSwitch = picker.adapter.getView(maps, null, picker.appListView).findViewById(R.id.switch_button);
        assertFalse(itemSwitch.isChecked());
        // The switch is set to on before the click, and the test then waits until the package has
        // left selectedPackages and checked is back to 1.
        itemSwitch.setChecked(true);
        itemSwitch.performClick();
        idleUntil("the switch", () -> picker.selectedPackages.isEmpty());
        assertEquals(1, entry(picker, "com.example.maps").checked);
    }

    @Test
    public void selectAllActsOnTheShownRowsAndIsRemembered() throws Exception {
        WlwxAppSelect picker = open().get();
        ((EditText) picker.findViewById(R.id.search_box)).setText("notes");
        idleUntil("the filter", () -> picker.adapter.filteredApps.size() == 1);
        // With the search narrowed to Notes, turning select-all off should affect only the shown
        // row. Maps is expected to stay at checked 1.
        picker.selectSwitch.setChecked(false);
        picker.selectSwitch.performClick();
        idleUntil("select all", () -> !picker.selectedPackages.isEmpty());
        assertEquals(List.of("com.example.notes"), picker.selectedPackages);
        assertEquals(1, entry(picker, "com.example.maps").checked);
        // The select-all state is stored under last_switch_status, and a newly opened picker reads
        // it back as off.
        assertFalse(picker.getSharedPreferences("last_switch_status", 0).getBoolean("last_switch_status", true));
        assertFalse(open().get().selectSwitch.isChecked());
    }

    @Test
    public void theChoiceIsSavedOnPauseAndReadBack() throws Exception {
        ActivityController<WlwxAppSelect> picker = open();
        picker.get().setAppSelected("com.example.maps", true);
        picker.get().setAppSelected("com.example.notes", true);
        // Pausing stores the selected packages joined with ";" in the order they were selected,
        // under selected_pkgs in saved_app_list_v2.
        picker.pause();
        assertEquals("com.example.maps;com.example.notes",
                picker.get().getSharedPreferences("saved_app_list_v2", 0).getString("selected_pkgs", null));
        WlwxAppSelect again = open().get();
        assertEquals(List.of("com.example.maps", "com.example.notes"), again.selectedPackages);
        // A new picker reads the saved list back and shows Notes as switched off (checked == 0).
        assertTrue(entry(again, "com.example.notes").checked == 0);
    }
}
