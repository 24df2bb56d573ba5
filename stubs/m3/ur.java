/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the loader state: the listener told of each result. Only the members the app calls; no ad is ever served.
 */
package m3;

public class ur {
    public sn b;
}
