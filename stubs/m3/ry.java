/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a task queue. Only the members the app calls; no ad is ever served.
 */
package m3;

public class ry {
}
