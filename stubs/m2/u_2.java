/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the launch result delegate. Only the members the app calls; no ad is ever served.
 */
package m2;

public interface u_2 {
    void B(int resultCode);

    void C(boolean launched);
}
