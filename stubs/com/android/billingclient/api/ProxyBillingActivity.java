/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the activity that would show the store's purchase screen; without the
 * store it closes at once, cancelled. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
