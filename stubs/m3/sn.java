/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the ad listener wrapper. Only the members the app calls; no ad is ever served.
 */
package m3;

public class sn {
    public final f2.c_2 a;

    public sn(f2.c_2 listener) {
        this.a = listener;
    }
}
