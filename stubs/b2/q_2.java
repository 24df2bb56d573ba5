/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the receiver of the store's purchases-updated broadcast; it reports an
 * update with no purchases. There is no Play Store here: nothing is ever paid for.
 */
package b2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class q_2 extends BroadcastReceiver {
    public boolean b;
    public final d1.a_2 c;
    public final g_2 a;

    public q_2(d1.a_2 holder, g_2 listener) {
        this.c = holder;
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read: every broadcast reports n_2.k with an empty list. The real
        // Play Billing receiver instead takes the result code and the purchases from the intent's
        // extras.
        if (a != null) {
            a.a(n_2.k, new ArrayList<>());
        }
    }
}
