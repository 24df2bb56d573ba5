/*
 * Passes the zero-based position of each newly selected tab to the activity's showTab. Unselect
 * and reselect events are ignored, so tapping the current tab again does nothing here.
 */
package app.vpn;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.dratavik.WlwxAreaActivity;

public class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    public final WlwxAreaActivity activity;

    public TabSelectionListener(WlwxAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int item = tab.getPosition();
        Log.d("WlwxAreaActivity", "onTabSelected  click item  :"+item);
        activity.showTab(item);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
