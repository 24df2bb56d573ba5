/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the ad request. Only the members the app calls; no ad is ever served.
 */
package f2;

public class f_2 {
    public static class a_2 {
    }

    public f_2(a_2 builder) {
    }
}
