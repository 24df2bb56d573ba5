package app.vpn;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.dratavik.WlwxAreaActivity;

/**
 * Forwards tab selection to the activity's showTab. The other two tab callbacks do nothing.
 */
public class TabSelectionListener implements TabLayout.d_2 {

    public final WlwxAreaActivity activity;

    public TabSelectionListener(WlwxAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(TabLayout.f_2 tab) {
        int item = tab.d;
        Log.d("WlwxAreaActivity", "onTabSelected  click item  :"+item);
        activity.showTab(item);

    }

    @Override
    public void a(TabLayout.f_2 tab) {

    }

    @Override
    public void b(TabLayout.f_2 tab) {

    }

}
