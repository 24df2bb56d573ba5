/*
 * Runnable that asks the static home fragment held by WlwxMain to update its view. If none is set,
 * requireNonNull throws, the exception is printed and nothing changes.
 */
package app.vpn;

import android.util.Log;

import com.dratavik.WlwxMain;

import java.util.Objects;

public class UpdateViewTask implements Runnable {
    @Override
    public void run() {
        try {
            HomeFragment homeFragment = WlwxMain.homeFragment;
            Objects.requireNonNull(homeFragment);
            Log.i("WlwxVpnStateFragment", "updateView from update");
            homeFragment.updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
