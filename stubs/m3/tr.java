/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the loader that answers ad requests: each request fails with "No fill.". Only the members the app calls; no ad is ever served.
 */
package m3;

import android.os.RemoteException;

public class tr {
    public final ur a;

    public tr(ur loader) {
        this.a = loader;
    }

    public void C2(Object request, int count) throws RemoteException {
        if (a.b != null) {
            a.b.a.c(new f2.k_2(3, "No fill."));
        }
    }
}
