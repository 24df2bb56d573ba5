/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the settings of intent launches: all off. Only the members the app calls; no ad is ever served.
 */
package m3;

import android.content.Context;

public final class ws {
    public static final ps<Boolean> F2 = new ps<>(false);
    public static final ps<Boolean> G2 = new ps<>(false);

    public static void c(Context context) {
    }
}
