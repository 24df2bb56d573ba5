/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a drawing path. Only the members the app calls; no ad is ever served.
 */
package x4;

public class l_2 {
}
