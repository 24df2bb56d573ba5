/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the earned-reward listener. Only the members the app calls; no ad is ever served.
 */
package f2;

public interface n_2 {
    void a(m3.n7 reward);
}
