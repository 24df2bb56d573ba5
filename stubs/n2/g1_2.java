/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the logger. Only the members the app calls; no ad is ever served.
 */
package n2;

import android.util.Log;

public final class g1_2 {
    public static void a(String message) {
        Log.d("Ads", message);
    }

    public static void j(String message) {
        Log.w("Ads", message);
    }

    public static void h(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static void k(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
