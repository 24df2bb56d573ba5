/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the full-screen ad callback (clicked, dismissed, failed to show, impression, showed). Only the members the app calls; no ad is ever served.
 */
package f2;

public abstract class j_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void d() {
    }

    public void e() {
    }
}
