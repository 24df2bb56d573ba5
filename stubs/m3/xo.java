/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the ads client holder. Only the members the app calls; no ad is ever served.
 */
package m3;

public class xo {
    public static final xo f = new xo();
    public final vo b = new vo();
}
