/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the native ad and its loaded listener. Only the members the app calls; no ad is ever served.
 */
package s2;

public abstract class b_2 {
    public interface c_2 {
    }
}
