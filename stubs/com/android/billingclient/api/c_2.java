/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the product details of a purchase flow. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

public class c_2 {
}
