/*
 * Result callback that refreshes the home fragment's VPN time on the UI thread after a successful
 * result. Status updates are ignored.
 */
package app.vpn;

import android.app.Activity;

import app.config.ResultCallback;

public class RefreshUiCallback implements ResultCallback {

    public final HomeFragment fragment;

    public RefreshUiCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatus(int i) {
    }

    @Override
    public void onResult(boolean success) {
        // Nothing runs once the fragment is destroyed, on failure, or when the fragment has no
        // activity.
        if (!this.fragment.destroyed) {
            if (success) {
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshUiCallback.this.fragment.refreshVpnTime();
                        }
                    });
                }
            }
        }
    }
}
