/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a clock interface. Only the members the app calls; no ad is ever served.
 */
package g5;

public interface y {
    long b(long value);
}
