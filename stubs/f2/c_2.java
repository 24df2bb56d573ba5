/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the ad listener (clicked, failed to load, loaded). Only the members the app calls; no ad is ever served.
 */
package f2;

public abstract class c_2 {
    public void L() {
    }

    public void c(k_2 error) {
    }

    public void e() {
    }
}
