/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the launch listener. Only the members the app calls; no ad is ever served.
 */
package m2;

public interface w {
    void g();
}
