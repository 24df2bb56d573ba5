package app.vpn;

import android.util.Log;

import com.dratavik.WlwxMain;

import java.util.Objects;

/**
 * Refreshes the home fragment's view. If the fragment is null or updateView throws, the error is
 * only printed.
 */
public class UpdateViewTask implements Runnable {
    @Override
    public void run() {
        try {
            HomeFragment vpnStateFragment = WlwxMain.homeFragment;
            Objects.requireNonNull(vpnStateFragment);
            Log.i("WlwxVpnStateFragment", "updateView from update");
            vpnStateFragment.updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
