/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the native ad listener wrapper. Only the members the app calls; no ad is ever served.
 */
package m3;

public class g50 {
    public final s2.b_2.c_2 a;

    public g50(s2.b_2.c_2 listener) {
        this.a = listener;
    }
}
