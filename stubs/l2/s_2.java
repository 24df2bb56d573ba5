/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the holder of the intent launcher. Only the members the app calls; no ad is ever served.
 */
package l2;

public class s_2 {
    public static final s_2 B = new s_2();
    public final n2.t1_2 c = new n2.t1_2();
}
