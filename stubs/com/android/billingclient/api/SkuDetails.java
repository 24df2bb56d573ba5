/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * a product's details, read from the store's JSON. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    /** The price in millionths of the currency unit. */
    public long a() {
        return b.optLong("price_amount_micros");
    }

    /** The formatted price. */
    public String b() {
        return b.optString("price");
    }

    /** The ISO 4217 currency code. */
    public String c() {
        return b.optString("price_currency_code");
    }

    /** The product id. */
    public String d() {
        return b.optString("productId");
    }

    /** The product type, "subs" or "inapp". */
    public String e() {
        return b.optString("type");
    }

    /** The package the product belongs to. */
    public String f() {
        return b.optString("packageName");
    }
}
