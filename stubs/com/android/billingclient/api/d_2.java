/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the purchase flow's parameters. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class d_2 {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public int e;
    public s3.u_2 f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
