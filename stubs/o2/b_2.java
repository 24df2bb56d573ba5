/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the rewarded ad load callback (loaded, failed). Only the members the app calls; no ad is ever served.
 */
package o2;

public abstract class b_2 {
    public void b(Object ad) {
    }

    public void a(f2.k_2 error) {
    }
}
