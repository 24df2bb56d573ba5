/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the native ad loader factory. Only the members the app calls; no ad is ever served.
 */
package m3;

import android.content.Context;

public class ro {
    public ro(vo client, Context context, String adUnitId, m20 adapters) {
    }

    public Object d(Context context, boolean remote) {
        return new op();
    }
}
