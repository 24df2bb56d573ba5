package app.vpn;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dratavik.WlwxMain;

/**
 * Gives each tab the title and icon that WlwxMain lists for its position.
 */
public final class WlwxTabListener implements TabLayoutMediator.TabConfigurationStrategy {
    public final WlwxMain activity;

    public WlwxTabListener(WlwxMain activity)
    {
        this.activity = activity;

    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(activity.tabTitleResIds[position]);
        tab.setIcon(activity.tabIconResIds[position]);
    }


}
