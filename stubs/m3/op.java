/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the native ad loader builder. Only the members the app calls; no ad is ever served.
 */
package m3;

import android.os.RemoteException;

public class op {
    public final ur a = new ur();

    public void b2(g50 listener) throws RemoteException {
    }

    public void W1(sn listener) throws RemoteException {
        a.b = listener;
    }

    public tr b() throws RemoteException {
        return new tr(a);
    }
}
