/*
 * Runnable that shows the connect-error message as a long toast centred on screen. VpnManager
 * posts it to the UI thread when starting the tunnel throws.
 */
package app.vpn;

import android.view.Gravity;
import android.widget.Toast;

import com.paivpn.ssandroid.R;

public class ShowConnectErrorToast implements Runnable {
    public final VpnManager manager;

    public ShowConnectErrorToast(VpnManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast makeText = Toast.makeText(this.manager.activity, R.string.toast_connect_error, Toast.LENGTH_LONG);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }
}
