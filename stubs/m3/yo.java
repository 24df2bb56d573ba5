/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the settings reader: each setting reads as its default. Only the members the app calls; no ad is ever served.
 */
package m3;

public class yo {
    public static final class Flags {
        public <T> T a(ps<T> setting) {
            return setting.a;
        }
    }

    public static final yo d = new yo();
    public final Flags c = new Flags();
}
