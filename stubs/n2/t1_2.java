/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the intent launcher. Only the members the app calls; no ad is ever served.
 */
package n2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class t1_2 {
    /**
     * Opens the URI and answers 5, the code of a launch that went through.
     */
    public int H(Context context, Uri uri) {
        n(context, new Intent(Intent.ACTION_VIEW, uri));
        return 5;
    }

    public void n(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void J(Context context, Intent intent) {
    }
}
