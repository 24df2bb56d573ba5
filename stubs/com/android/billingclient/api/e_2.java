/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the purchases query; without the store it ends unavailable, with no
 * purchases. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public class e_2 implements Callable<Object> {
    public final b_2 client;
    public final String type;
    public final b2.f_2 listener;

    public e_2(b_2 client, String type, b2.f_2 listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(b2.n_2.c, s3.b_2.t);
        return null;
    }
}
