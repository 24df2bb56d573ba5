/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the connection to the store's billing service. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class m implements ServiceConnection {
    public final com.android.billingclient.api.b_2 client;
    public final c_2 listener;

    public m(com.android.billingclient.api.b_2 client, c_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.a = 2;
        listener.a(n_2.k);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
        listener.a(n_2.l);
    }
}
