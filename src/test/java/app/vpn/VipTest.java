/*
 * Robolectric tests for the VIP tab (BuyFragment) and the trial screen (TryVipActivity).
 * Robolectric has no billing service, so the tests feed the billing results in themselves: they
 * call SkuDetailsListener, PurchaseQueryListener and PurchaseVerifyHandler directly with
 * SkuDetails and Purchase objects built from JSON. They then check the prices and texts on screen,
 * the toasts, the activities started and the log lines written under the fragment's logTag. The
 * helper openLinks clicks every link span in a text and collects the addresses opened.
 */
package app.vpn;

import static com.dratavik.AppHost.idleUntil;
import static com.dratavik.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.crypto.UserInfo;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dratavik.AppHost;
import com.dratavik.TryVipActivity;
import com.dratavik.WlwxMain;
import com.paivpn.ssandroid.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    AppHost host;
    WlwxMain main;
    BuyFragment buy;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        main = host.launchMain().get();
        // The VIP tab's fragment is looked up under the tag "f1" in the activity's fragment
        // manager.
        buy = (BuyFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    static SkuDetails sku(String id, long micros) throws Exception {
        // Builds SkuDetails from the same JSON the billing library parses; the price text comes
        // from micros, so 4_990_000 gives "$4.99".
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "subs").put("price_amount_micros", micros)
                .put("price", String.format("$%.2f", micros / 1e6)).put("price_currency_code", "USD").toString());
    }

    static boolean logged(String tag, String text) {
        // Needs the whole message to match, unlike the prefix match in AdsTest.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(text));
    }

    /** Clicks each link of the text and returns the addresses opened. */
    static String[] openLinks(TextView text, android.app.Activity activity) {
        // Takes the link spans in order across the whole text. Each click must start exactly one
        // activity; otherwise getNextStartedActivity returns null and the loop throws.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String[] opened = new String[links.length];
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            opened[i] = shadowOf(activity).getNextStartedActivity().getDataString();
        }
        return opened;
    }

    @Test
    public void theVipTabShowsThePlansAndLinksAndFindsNoBillingService() {
        View tab = buy.getView();
        for (int row : new int[] {R.id.buy_month, R.id.buy_quarter, R.id.buy_year}) {
            assertEquals(View.VISIBLE, tab.findViewById(row).getVisibility());
        }
        assertEquals(main.getString(R.string.purchase_init), ((TextView) tab.findViewById(R.id.purchase_init_text)).getText().toString());
        String[] opened = openLinks(tab.findViewById(R.id.try_vip_detail_text), main);
        assertEquals("https://vpn-provider.example/pravicy/pi-term.html", opened[0]);
        assertEquals("https://primary-host.example/pravicy/pi-privacy.html", opened[1]);
        // Billing setup fails here, and both the billing library and the fragment log the same
        // message.
        assertTrue(logged("BillingClient", "Billing service unavailable on device."));
        assertTrue(logged(buy.logTag, "Billing service unavailable on device."));
    }

    @Test
    public void aPlanWithoutProductDetailsTellsThePurchaseIsNotReady() {
        buy.getView().findViewById(R.id.buy_month).performClick();
        // With no product details loaded, tapping a plan only toasts the init failure text.
        assertEquals("内购初始化失败，", toast());
    }

    @Test
    public void productDetailsShowThePricesAndAnExpiredAccountIsOfferedTheTrialOnce() throws Exception {
        // A past expiration date in usrinfo makes the account count as expired when the details
        // arrive.
        main.getSharedPreferences("usrinfo", 0).edit().putString("expirationdate", "2001-01-01 00:00:00").commit();
        List<SkuDetails> details = List.of(sku("pai_vpn_1_month", 4_990_000), sku("pai_vpn_3_month", 29_970_000),
                sku("pai_vpn_12_month", 59_880_000));
        new SkuDetailsListener(buy).a(b2.n_2.k, details);
        View tab = buy.getView();
        assertEquals("$4.99", ((TextView) tab.findViewById(R.id.month_price)).getText().toString());
        assertEquals("$29.97", ((TextView) tab.findViewById(R.id.quarter_price)).getText().toString());
        // The per-month prices come from the totals: 29.97 / 3 = 9.99 and 59.88 / 12 = 4.99.
        assertEquals("$9.99/month", ((TextView) tab.findViewById(R.id.quarter_price_permonth)).getText().toString());
        assertEquals("$4.99/month", ((TextView) tab.findViewById(R.id.year_price_permonth)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.purchase_init_text).getVisibility());

        // An expired account is sent to TryVipActivity when the details first arrive; delivering
        // them again starts nothing.
        ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TryVipActivity.class.getName(), trial.intent.getComponent().getClassName());
        new SkuDetailsListener(buy).a(b2.n_2.k, details);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Result 1 is what the trial's try button returns; the fragment then starts a purchase,
        // which fails because billing is not connected.
        shadowOf(main).receiveResult(trial.intent, 1, null);
        assertTrue(logged(buy.logTag, "onPurchasesUpdated :Service connection is disconnected."));
    }

    @Test
    public void aPurchaseIsVerifiedByTheServerWhichAnswersUnpaid() throws Exception {
        Purchase purchase = new Purchase(new JSONObject().put("productId", "pai_vpn_12_month").put("purchaseToken", "tok-1")
                .put("orderId", "GPA.1").put("acknowledged", false).toString(), "sig");
        // An unacknowledged purchase is acknowledged, which fails without a billing connection,
        // and is also sent to the server for checking; the server's answer gives buy_verify_fail.
        new PurchaseQueryListener(buy).a(b2.n_2.k, List.of(purchase));
        assertTrue(logged(buy.logTag, "onAcknowledgePurchaseResponse : Service connection is disconnected."));
        idleUntil("the answer", () -> main.getString(R.string.buy_verify_fail).equals(toast()));

        UserInfo.email = "changed@mail.example";
        // An empty JSON body with status 200 gives the buy_verify_exception toast, and
        // UserInfo.email is still saved under "email" in usrinfo.
        new PurchaseVerifyHandler(buy).onSuccess(200, null, new JSONObject());
        assertTrue(toast().startsWith(main.getString(R.string.buy_verify_exception)));
        assertEquals("changed@mail.example", main.getSharedPreferences("usrinfo", 0).getString("email", null));
    }

    @Test
    public void theTrialScreenLinksItsTermsAndAnswersBackOrTry() {
        TryVipActivity trial = Robolectric.buildActivity(TryVipActivity.class).setup().get();
        String[] opened = openLinks(trial.findViewById(R.id.try_vip_detail_text), trial);
        assertEquals("https://vendor-site.example/pravicy/pi-term.html", opened[0]);
        assertEquals("https://vendor-site.example/pravicy/pi-privacy.html", opened[1]);
        trial.findViewById(R.id.close_button).performClick();
        // Close finishes with result 0; the try button on a new instance returns 1.
        assertEquals(0, shadowOf(trial).getResultCode());
        assertTrue(trial.isFinishing());

        TryVipActivity again = Robolectric.buildActivity(TryVipActivity.class).setup().get();
        again.findViewById(R.id.try_button).performClick();
        assertEquals(1, shadowOf(again).getResultCode());
    }
}
