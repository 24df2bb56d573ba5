/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the holder of the purchases-updated receiver and its context. There is no Play Store here: nothing is ever paid for.
 */
package d1;

import android.content.Context;

public class a_2 {
    public final Object b;
    public final Object q;

    public a_2(Context context, b2.g_2 listener) {
        this.b = context;
        this.q = new b2.q_2(this, listener);
    }
}
