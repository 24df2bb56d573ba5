/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the rewarded ad; loading one always fails with "No fill.". Only the members the app calls; no ad is ever served.
 */
package v2;

import android.app.Activity;
import android.content.Context;

public abstract class a_2 {
    public static void a(Context context, String adUnitId, f2.f_2 request, o2.b_2 callback) {
        // This fails within the call itself, while the SDK's load reports later.
        callback.a(new f2.k_2(3, "No fill."));
    }

    public abstract void b(f2.j_2 callback);

    public abstract void c(Activity activity, f2.n_2 listener);
}
