/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a load error. Only the members the app calls; no ad is ever served.
 */
package f2;

public class k_2 extends a_2 {
    public k_2(int code, String message) {
        super(code, message);
    }
}
