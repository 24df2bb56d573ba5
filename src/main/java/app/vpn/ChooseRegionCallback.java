/*
 * Result callback that, after a successful query, refreshes the home fragment's VPN time and then
 * has it choose a region automatically. Status updates are ignored.
 */
package app.vpn;

import android.app.Activity;
import android.util.Log;

import app.config.ResultCallback;

public class ChooseRegionCallback implements ResultCallback {

    public final HomeFragment fragment;

    public ChooseRegionCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatus(int i) {
    }

    @Override
    public void onResult(boolean success) {
        // A result is dropped when it arrives after the fragment is destroyed, when it reports
        // failure, or when the fragment has no activity. Otherwise the work is posted to the UI
        // thread.
        if (!this.fragment.destroyed) {
            if (success) {
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChooseRegionCallback.this.fragment.refreshVpnTime();
                            Log.w("WlwxVpnStateFragment", "queryUserInf callback chooseDefaultRegionAndUpdateUI");
                            ChooseRegionCallback.this.fragment.autoChooseRegion();
                        }
                    });
                }
            }
        }
    }
}
