/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the built ad request. Only the members the app calls; no ad is ever served.
 */
package m3;

import java.util.HashSet;

public class ir {
    public final HashSet<String> a;

    public ir(hr builder) {
        this.a = new HashSet<>(builder.d);
    }
}
