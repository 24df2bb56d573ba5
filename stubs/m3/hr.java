/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the ad request builder. Only the members the app calls; no ad is ever served.
 */
package m3;

import java.util.HashSet;

public class hr {
    public final HashSet<String> d = new HashSet<>();
}
