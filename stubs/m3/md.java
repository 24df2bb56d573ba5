/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a rate limiter. Only the members the app calls; no ad is ever served.
 */
package m3;

public class md {
    public final int a;

    public md(int limit) {
        this.a = limit;
    }
}
