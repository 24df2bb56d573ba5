/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the native ad loader. Only the members the app calls; no ad is ever served.
 */
package f2;

import android.content.Context;

public class e_2 {
    public final m3.ao a;
    public final Context b;
    public final m3.tr c;

    public e_2(Context context, m3.tr loader, m3.ao requests) {
        this.b = context;
        this.c = loader;
        this.a = requests;
    }
}
