/*
 * Dialog button handler that moves the view pager of the hosting WlwxMain activity to page index
 * 1. The activity must be a WlwxMain or the cast fails.
 */
package app.vpn;

import android.content.DialogInterface;

import com.dratavik.WlwxMain;

public class OpenTabClickListener implements DialogInterface.OnClickListener {

    public final HomeFragment fragment;

    public OpenTabClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((WlwxMain) this.fragment.getActivity()).viewPager.setCurrentItem(1);
    }
}
