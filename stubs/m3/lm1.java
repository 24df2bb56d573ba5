/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a provider interface. Only the members the app calls; no ad is ever served.
 */
package m3;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public interface lm1 {
    Object a(String algorithm, Provider provider) throws NoSuchAlgorithmException;
}
