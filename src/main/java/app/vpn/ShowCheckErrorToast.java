/*
 * Runnable that shows the check-error message as a long toast over the manager's activity;
 * VpnManager posts it to the UI thread.
 */
package app.vpn;

import android.widget.Toast;

import com.paivpn.ssandroid.R;

public class ShowCheckErrorToast implements Runnable {

    public final VpnManager manager;

    public ShowCheckErrorToast(VpnManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(this.manager.activity, R.string.toast_check_error, Toast.LENGTH_LONG).show();
    }
}
