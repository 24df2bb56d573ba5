/*
 * A broadcast receiver bound to one HomeFragment; it ignores the intent's content and always
 * redraws that fragment.
 */
package app.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local "com.paivpn.userinfo.changed" broadcast and redraws the connect tab with the
 * saved account.
 */
public class UserInfoReceiver extends BroadcastReceiver {
    public final HomeFragment fragment;

    public UserInfoReceiver(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read: every broadcast delivered here causes a full redraw.
        fragment.updateView();
    }
}
