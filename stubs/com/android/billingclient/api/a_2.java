/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the billing client. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

public abstract class a_2 {
}
