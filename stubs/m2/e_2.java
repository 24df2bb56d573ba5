/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the data of an overlay launch. Only the members the app calls; no ad is ever served.
 */
package m2;

import android.content.Intent;

public class e_2 {
    public String q;
    public String r;
    public String s;
    public String t;
    public String u;
    public Intent w;
    public boolean y;
}
