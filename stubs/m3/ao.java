/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the request converter. Only the members the app calls; no ad is ever served.
 */
package m3;

import android.content.Context;

public class ao {
    public static final ao a = new ao();

    public Object a(Context context, ir request) {
        return request;
    }
}
