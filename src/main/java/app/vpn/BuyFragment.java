/*
 * Shows three subscription tiles with terms and privacy links, and drives an in-app billing client
 * through connection, product lookup, purchase launch and purchase handling. onCreate builds
 * billingClient with purchaseListener and binds the billing service; only a ready result (code 0)
 * triggers querySkuDetails and then querySubscriptionPurchases. Tile clicks in the view built by
 * onCreateView call buyProduct with a fixed entry of skuIds, which reads skuDetailsMap and refuses
 * to start while it is empty. Purchase updates reach handlePurchase, which may acknowledge the
 * purchase and then sends one verification GET per SKU, with the reply going to
 * PurchaseVerifyHandler.
 */
package app.vpn;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.http.HttpClient;
import app.crypto.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BuyFragment extends WlwxFragment
{
    /**
     * Cached root view: once inflated, onCreateView returns this same instance, so listeners and
     * spans are attached only on the first call.
     */
    public View rootView;

    public TextView monthPrice;
    public TextView quarterPrice;
    public TextView quarterPricePerMonth;
    public TextView yearPrice;
    public TextView yearPricePerMonth;

    public TextView purchaseInitText;
    /**
     * Order matters: index 0 feeds the month tile, 1 the quarter tile, and 2 the year tile and the
     * onActivityResult path, while querySkuDetails requests all three as type "subs".
     */
    public String[] skuIds = new String[]{"pai_vpn_1_month", "pai_vpn_3_month", "pai_vpn_12_month"};
    /**
     * Assigned once in onCreate; buyProduct, both queries and handlePurchase cast it to
     * com.android.billingclient.api.b_2, so any other a_2 implementation would fail there with
     * ClassCastException.
     */
    public com.android.billingclient.api.a_2 billingClient;
    public String logTag = "WlwxBuyFragment";
    /**
     * Details keyed by SKU id; buyProduct treats an empty map as failed setup and looks up each
     * tapped id here, and the code shown only reads it.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    public boolean initialized = false;

    /**
     * Passed to the client constructor in onCreate; as a field initializer it already exists when
     * onCreate runs, so the null check there never fires for it.
     */
    public b2.g_2 purchaseListener = new b2.g_2() {
        @Override
        public void a(b2.d_2 billingResult, List<Purchase> purchases) {
            // Code 0 with a non-null list hands every purchase to handlePurchase in list order,
            // while 0 with a null list falls to the last branch. Code 1 and every other code are
            // only logged, with no retry and no message to the user.
            int responseCode = billingResult.a;
            if (responseCode == 0 && purchases != null) {
                Log.d(logTag, "onPurchasesUpdated BillingResponseCode.OK " + billingResult.b);
                for (Purchase purchase : purchases) {
                    handlePurchase(BuyFragment.this, purchase);
                }
            } else if (responseCode == 1) {
                Log.d(logTag, "onPurchasesUpdated USER_CANCELED :" + billingResult.b);
            } else {
                // Handle any other error codes.
                Log.d(logTag, "onPurchasesUpdated :" + billingResult.b);
            }
        }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Guards against building a second view, since the tiles' listeners and link spans already
        // sit on the cached one.
        if (null != rootView) return rootView;

        // Inflated with no parent, so the layout's root params are not resolved against container.
        rootView = inflater.inflate(com.paivpn.ssandroid.R.layout.wlwx_tab_buy, null);
        // month
        RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(com.paivpn.ssandroid.R.id.buy_month);
        // Each tile passes a fixed skuIds index, so reordering skuIds changes which product a tile
        // buys.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(skuIds[0]);
            }});
        // quarter
        relativeLayout = (RelativeLayout)rootView.findViewById(com.paivpn.ssandroid.R.id.buy_quarter);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(skuIds[1]);
            }});
        // year
        relativeLayout = (RelativeLayout)rootView.findViewById(com.paivpn.ssandroid.R.id.buy_year);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(skuIds[2]);
            }});

        // Price views are only looked up and stored; nothing in this class sets their text.
        monthPrice = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.month_price);
        yearPrice = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.year_price);
        yearPricePerMonth = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.year_price_permonth);
        quarterPrice = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.quarter_price);
        quarterPricePerMonth = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.quarter_price_permonth);

        purchaseInitText = (TextView)rootView.findViewById(com.paivpn.ssandroid.R.id.purchase_init_text);

        // Turns two substrings of the detail text into colored, underlined link regions, one for
        // the terms (TermsLinkSpan) and one for the policy (PrivacyLinkSpan).
        TextView privacy = (TextView) rootView.findViewById(com.paivpn.ssandroid.R.id.try_vip_detail_text);
        String str = getString(com.paivpn.ssandroid.R.string.try_vip_detail);
        String wh = getString(com.paivpn.ssandroid.R.string.try_vip_term);
        String wh2 = getString(com.paivpn.ssandroid.R.string.try_vip_policy);
        SpannableString s = new SpannableString(str);
        // Both substrings must occur in the detail string in every locale: indexOf returns -1 when
        // one is missing and setSpan then throws for the negative start. Example: detail "Read
        // Terms and Policy" with term "Terms" gives start 5 and end 10.
        int start = str.indexOf(wh);
        int end = start + wh.length();
        s.setSpan(new ForegroundColorSpan(getResources().getColor(com.paivpn.ssandroid.R.color.connBtnStatic)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TermsLinkSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same lookup for the policy text; each range is found on its own, so the two may appear
        // in either order.
        int start2 = str.indexOf(wh2);
        int end2 = start2 + wh2.length();
        s.setSpan(new ForegroundColorSpan(getResources().getColor(com.paivpn.ssandroid.R.color.connBtnStatic)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new PrivacyLinkSpan(this), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setText(s);
        // Without LinkMovementMethod the TextView does not pass taps to the span objects, so the
        // links would render but not respond.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Only chains to the parent; the billing client created in onCreate is left as it is here.
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult requestCode:" + requestCode);
        // Request 777 coming back with result code 1 starts a purchase of skuIds[2], the year
        // product; any other pair is only logged.
        if (requestCode == 777 && resultCode == 1) {
            buyProduct(skuIds[2]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A context must be present before the client is built; a null context throws
        // IllegalArgumentException from onCreate.
        Context context = getContext();
        b2.g_2 listener = purchaseListener;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The listener is checked above, so the first constructor, the one that takes
        // purchaseListener, is the one used.
        com.android.billingclient.api.b_2 client;
        if (listener != null) {
            client = new com.android.billingclient.api.b_2(true, context, listener);
        } else {
            client = new com.android.billingclient.api.b_2(null, true, context);
        }
        // Stored before connecting, so callbacks fired during connection, including the immediate
        // ones below, find it set.
        billingClient = client;

        // Receives the connection outcome: code 0 runs the SKU detail query and then the
        // subscription purchase query. Any other code only logs its debug message b, which leaves
        // skuDetailsMap empty so buyProduct shows its toast.
        b2.c_2 stateListener = new b2.c_2() {
            @Override
            public void a(b2.d_2 billingResult) {
                if (billingResult.a == 0) {
                    // The billing client is ready. You can query purchases here.
                    Log.d(logTag, "the BillingClient is ready");
                    querySkuDetails();

                    // Query subscription purchases upon initialization
                    querySubscriptionPurchases();
                } else {
                    Log.e(logTag, billingResult.b);
                }
            }
        };

        // start the connection to the billing service
        if (client.a()) {
            // Per the log text, a() returning true means an existing connection; the listener is
            // then called at once, on this thread, with b2.n_2.k.
            s3.i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            stateListener.a(b2.n_2.k);
        } else if (client.a == 1) {
            s3.i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
            stateListener.a(b2.n_2.d);
        } else if (client.a == 3) {
            s3.i_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            stateListener.a(b2.n_2.l);
        } else {
            // Marks the client as connecting before any binding, so a repeated start sees state 1;
            // every failure path below resets it to 0.
            client.a = 1;
            d1.a_2 receiverManager = client.d;
            b2.q_2 receiver = (b2.q_2) receiverManager.q;
            Context receiverContext = (Context) receiverManager.b;
            // The broadcast receiver is registered only once, guarded by receiver.b, so repeated
            // setup does not register it twice.
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            if (!receiver.b) {
                receiverContext.registerReceiver((b2.q_2) receiver.c.q, filter);
                receiver.b = true;
            }
            s3.i_2.e("BillingClient", "Starting in-app billing setup.");
            // The connection callback holds stateListener, so a successful bind reports readiness
            // later through it and not from this method.
            client.g = new b2.m(client, stateListener);
            // Looks for the Play Store billing service; only the first resolved entry is tried,
            // and it must belong to package com.android.vending and have a class name.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && className != null) {
                        ComponentName component = new ComponentName(packageName, className);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        // The version string in client.b travels with the bind request.
                        bindIntent.putExtra("playBillingLibraryVersion", client.b);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns and
                        // readiness arrives asynchronously; a refused bind only logs and falls
                        // through to the failure path.
                        if (client.e.bindService(bindIntent, client.g, 1)) {
                            s3.i_2.e("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        s3.i_2.f("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        s3.i_2.f("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            // Reached when no service resolved, its package or class did not match, or bindService
            // returned false: the state drops back to 0 and stateListener receives b2.n_2.c, so no
            // queries run.
            client.a = 0;
            s3.i_2.e("BillingClient", "Billing service unavailable on device.");
            stateListener.a(b2.n_2.c);
        }
    }

    /**
     * Starts the purchase flow for one SKU id. It validates the SKU's details, builds a purchase
     * parameter object, checks the client's capability flags, then asks the client for a buy
     * intent bundle and launches ProxyBillingActivity with it. Every failure after the empty-map
     * check is reported through billingClientImpl.c(...) and returns; only an empty skuDetailsMap
     * produces a visible toast. It runs on the caller's thread and may block it for up to 5000 ms
     * while waiting for the bundle.
     */
    public void buyProduct(final String productId)
    {
        // An empty map means the detail query has not delivered yet or failed; the user gets a
        // centered long toast and nothing else happens.
        if (0 == skuDetailsMap.size()) {
            Toast toast = Toast.makeText(getActivity(), "内购初始化失败，", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // May be null when the map is non-empty but lacks this id; the null then reaches the
        // contains(null) check and throws IllegalArgumentException out of the click handler.
        SkuDetails skuDetails = skuDetailsMap.get(productId);

        ArrayList<SkuDetails> productDetailsList = new ArrayList<>();
        // The list always holds exactly this one entry, so the multi-SKU type and package checks
        // below do not apply here.
        productDetailsList.add(skuDetails);

        if (productDetailsList.isEmpty()) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }if (productDetailsList.contains(null)) {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        if (productDetailsList.size() > 1) {
            String skuType = ((SkuDetails)productDetailsList.get(0)).e();
            for (int i = 0, size = productDetailsList.size(); i < size; ++i) {
                SkuDetails skuDetails2 = (SkuDetails)productDetailsList.get(i);
                if (!skuType.equals("play_pass_subs") && !skuDetails2.e().equals("play_pass_subs") && !skuType.equals(skuDetails2.e())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String packageName = ((SkuDetails)productDetailsList.get(0)).f();
            for (int i = 0, size  = productDetailsList.size(); i < size; ++i) {
                SkuDetails skuDetails3 = (SkuDetails)productDetailsList.get(i);
                if (!skuType.equals("play_pass_subs") && !skuDetails3.e().equals("play_pass_subs") && !packageName.equals(skuDetails3.f())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        com.android.billingclient.api.d_2 builder = new com.android.billingclient.api.d_2();

        // Field a is true when the SKU's f() value, used below as its package name, is non-empty.
        // Every other field is set to its empty value, so a alone decides the extra-params check
        // further down.
        builder.a = !((SkuDetails)productDetailsList.get(0)).f().isEmpty();
        builder.b = null;
        builder.d = null;
        builder.c = null;
        builder.e = 0;
        builder.g = new ArrayList<>(productDetailsList);
        builder.h = false;

        builder.f = s3.b_2.t;

        com.android.billingclient.api.a_2 billingClient = this.billingClient;
        Activity activity = getActivity();

        final com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) billingClient;
        // Without a live connection the purchase is rejected through c(b2.n_2.l) and the method
        // ends with no toast.
        if (!billingClientImpl.a()) {
            billingClientImpl.c(b2.n_2.l);
        }else {
            // Copy of builder.g: the first element supplies the sku and type sent to the client,
            // and any further elements go out as additionalSkus.
            final ArrayList<SkuDetails> updateSkuDetailsList = new ArrayList<>();
            updateSkuDetailsList.addAll(builder.g);

            s3.u_2 skuDetailsParamsList = builder.f;
            Iterator<SkuDetails> skuIterator = updateSkuDetailsList.iterator();
            SkuDetails firstSkuDetails = skuIterator.hasNext() ? skuIterator.next() : null;
            Iterator paramsIterator = skuDetailsParamsList.iterator();
            com.android.billingclient.api.c_2 firstProductParams =
                    (com.android.billingclient.api.c_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
            // Taken from the first SKU; firstSkuDetails is non-null because the list has one
            // entry.
            final String sku = firstSkuDetails.d();
            final String skudetails_type = firstSkuDetails.e();

            // A "subs" SKU needs the client's h flag; without it the flow stops with b2.n_2.n.
            if (skudetails_type.equals("subs") && !billingClientImpl.h) {
                s3.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                billingClientImpl.c(b2.n_2.n);
            } else {
                // 扩展数据校验
                boolean containsOfferId = (builder.h || builder.b != null)
                        || builder.d != null || builder.e != 0 || builder.a;
                // With the builder values set above, containsOfferId equals builder.a, so any SKU
                // with a package name needs the j flag or the flow stops with b2.n_2.h.
                if (containsOfferId && !billingClientImpl.j) {
                    s3.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                    billingClientImpl.c(b2.n_2.h);

                } else if (updateSkuDetailsList.size() > 1 && !billingClientImpl.o) {
                    // The capability checks run in this order, and the first one that fails
                    // reports its own result and ends the flow.
                    s3.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                    billingClientImpl.c(b2.n_2.o);
                } else if (!skuDetailsParamsList.isEmpty() && !billingClientImpl.p) {
                    s3.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    billingClientImpl.c(b2.n_2.q);
                } else if (billingClientImpl.r && !billingClientImpl.j) {
                    s3.i_2.f("BillingClient", "Current client doesn't support alternative billing.");
                    billingClientImpl.c(b2.n_2.r);
                } else {
                    Future future;
                    // Without j only sku and type are sent, through a b2.u_2 task; with j a full
                    // extras Bundle is built and a b2.s_2 task is used. Both tasks get the same
                    // 5000 ms value.
                    if (!billingClientImpl.j) {
                        future = billingClientImpl.f(new b2.u_2(billingClientImpl, sku, skudetails_type), 5000L, null, billingClientImpl.c);
                    } else {
                        boolean pendingPurchasesSupported = billingClientImpl.k;
                        boolean pendingPurchasesEnabled = billingClientImpl.q;
                        int enableAlternativeBillingOnlyReportDetails;
                        String billingLibraryVersion = billingClientImpl.b;
                        // Extras carry the library version and, only when set, each optional
                        // purchase parameter; empty values are left out rather than sent as
                        // blanks.
                        Bundle extraParams = new Bundle();
                        extraParams.putString("playBillingLibraryVersion", billingLibraryVersion);
                        int prorationMode;
                        if ((prorationMode = builder.e) != 0) {
                            extraParams.putInt("prorationMode", prorationMode);
                        }if (!TextUtils.isEmpty(builder.b)) {
                            extraParams.putString("accountId", builder.b);
                        }if (!TextUtils.isEmpty(builder.d)) {
                            extraParams.putString("obfuscatedProfileId", builder.d);
                        }if (builder.h) {
                            extraParams.putBoolean("vr", true);
                        }if (!TextUtils.isEmpty(null)) {
                            extraParams.putStringArrayList("skusToReplace", new ArrayList<String>(Arrays.asList((String)null)));
                        }if (!TextUtils.isEmpty(builder.c)) {
                            extraParams.putString("oldSkuPurchaseToken", builder.c);
                        }if (!TextUtils.isEmpty(null)) {
                            extraParams.putString("oldSkuPurchaseId", null);
                        }if (!TextUtils.isEmpty(null)) {
                            extraParams.putString("paymentsPurchaseParams", null);
                        }if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                            extraParams.putBoolean("enablePendingPurchases", true);
                        }if (billingClientImpl.r) {
                            extraParams.putBoolean("enableAlternativeBilling", true);
                        }if (!updateSkuDetailsList.isEmpty()) {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            final ArrayList<String> offerTokens = new ArrayList<>();
                            boolean anyOfferIdPresent = false;
                            final ArrayList<String> offerIds = new ArrayList<>();
                            boolean anyOfferIdListPresent = false;
                            final ArrayList<Integer> offerTypes = new ArrayList<>();
                            boolean anyOfferTypePresent = false;
                            final ArrayList<String> serializedDocIds = new ArrayList<>();
                            boolean anySerializedDocIdPresent = false;

                            // Offer token, offer id, offer type and doc id are appended for every
                            // SKU, empty or not, so those four lists stay index-aligned with
                            // updateSkuDetailsList; skuDetailsTokens gets only non-empty values.
                            // Each list is sent only if at least one of its entries is non-empty
                            // or non-zero.
                            for (final SkuDetails skuDetailsUpdateParams : updateSkuDetailsList) {
                                final String skuDetailsToken = skuDetailsUpdateParams.b.optString("skuDetailsToken");
                                if (!skuDetailsToken.isEmpty()) {
                                    skuDetailsTokens.add(skuDetailsUpdateParams.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = skuDetailsUpdateParams.b.optString("offerIdToken");
                                // The "offerIdToken" field falls back to "offer_id_token" when
                                // empty; if both are empty the entry is "", and for a single SKU
                                // SKU_OFFER_ID_TOKEN_LIST is then omitted.
                                if (offerIdToken.isEmpty()) {
                                    offerIdToken = skuDetailsUpdateParams.b.optString("offer_id_token");
                                }
                                final String offerId = skuDetailsUpdateParams.b.optString("offer_id");
                                final int offerType = skuDetailsUpdateParams.b.optInt("offer_type");
                                final String serializedDocId = skuDetailsUpdateParams.b.optString("serializedDocid");
                                offerTokens.add(offerIdToken);
                                anyOfferIdPresent |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                anyOfferIdListPresent |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(offerType);
                                // Example: one SKU with offer_type missing gives optInt 0 and
                                // offerTypes [0], so anyOfferTypePresent stays false and
                                // SKU_OFFER_TYPE_LIST is not added.
                                anyOfferTypePresent |= offerType != 0;
                                anySerializedDocIdPresent |= !TextUtils.isEmpty(serializedDocId);
                                serializedDocIds.add(serializedDocId);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }if (anyOfferIdPresent) {
                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                            }if (anyOfferIdListPresent) {
                                extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }if (anyOfferTypePresent) {
                                extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }if (anySerializedDocIdPresent) {
                                extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }if (updateSkuDetailsList.size() > 1) {
                                final ArrayList<String> additionalSkusList = new ArrayList<>(updateSkuDetailsList.size() - 1);
                                final ArrayList<String> skuTypes = new ArrayList<String>(updateSkuDetailsList.size() - 1);
                                for (int i = 1; i < updateSkuDetailsList.size(); ++i) {
                                    additionalSkusList.add(updateSkuDetailsList.get(i).d());
                                    skuTypes.add(updateSkuDetailsList.get(i).e());
                                }
                                extraParams.putStringArrayList("additionalSkus", additionalSkusList);
                                extraParams.putStringArrayList("additionalSkuTypes", skuTypes);
                            }
                        } else {
                            final ArrayList<String> additionalSkusList2 = new ArrayList<>(skuDetailsParamsList.size() - 1);
                            final ArrayList<String> skuTypes2 = new ArrayList<String>(skuDetailsParamsList.size() - 1);
                            final ArrayList<String> skuDetailsTokens2 = new ArrayList<String>();
                            final ArrayList<String> offerTokens2 = new ArrayList<String>();
                            if (skuDetailsParamsList.size() > 0) {
                                throw null;
                            }
                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens2);
                            if (!skuDetailsTokens2.isEmpty()) {
                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens2);
                            }
                            if (!additionalSkusList2.isEmpty()) {
                                extraParams.putStringArrayList("additionalSkus", additionalSkusList2);
                                extraParams.putStringArrayList("additionalSkuTypes", skuTypes2);
                            }
                        }
                        // An offer token list needs the client's m flag; otherwise the flow ends
                        // with b2.n_2.p.
                        if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClientImpl.m) {
                            billingClientImpl.c(b2.n_2.p);
                            return;
                        }
                        // A non-empty package name is forwarded as skuPackageName and sets the
                        // flag that can select API version 15 below.
                        if (!TextUtils.isEmpty(firstSkuDetails.f())) {
                            extraParams.putString("skuPackageName", firstSkuDetails.f());
                            enableAlternativeBillingOnlyReportDetails = 1;
                        } else {
                            if (firstProductParams != null) {
                                throw null;
                            }
                            enableAlternativeBillingOnlyReportDetails = 0;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            extraParams.putString("accountName", null);
                        }
                        // Reads the hosting activity's own launch intent. A PROXY_PACKAGE extra
                        // there is forwarded with that package's versionName, or with "package not
                        // found" when the lookup fails.
                        Intent intent = activity.getIntent();
                        if (intent == null) {
                            s3.i_2.f("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                            extraParams.putString("proxyPackage", proxyPackage);
                            try {
                                extraParams.putString("proxyPackageVersion", billingClientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                extraParams.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // The API version is picked by first match: p with a non-empty params list
                        // gives 17, n with a package name gives 15, k gives 9, and otherwise it is
                        // 6, or 7 when builder.h is set. Example: p false, n true and a package
                        // present yield 15.
                        int apiVersion;
                        if (billingClientImpl.p && !skuDetailsParamsList.isEmpty()) {
                            apiVersion = 17;
                        } else if (billingClientImpl.n && enableAlternativeBillingOnlyReportDetails != 0) {
                            apiVersion = 15;
                        } else if (billingClientImpl.k) {
                            apiVersion = 9;
                        } else {
                            apiVersion = builder.h ? 7 : 6;
                        }
                        future = billingClientImpl.f(new b2.s_2(billingClientImpl, apiVersion, sku, skudetails_type, builder, extraParams), 5000L, null, billingClientImpl.c);
                    }
                    try {
                        // Blocks this thread for up to 5000 ms waiting for the buy intent bundle;
                        // when called from a click listener, that is the main thread.
                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = s3.i_2.a(buyIntentBundle, "BillingClient");
                        String debugMessage = s3.i_2.d(buyIntentBundle, "BillingClient");

                        // A non-zero code from the bundle is wrapped with its debug message and
                        // passed to c(...), and nothing is launched.
                        if (responseCode != 0) {
                            s3.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            b2.d_2 result = new b2.d_2();
                            result.a = responseCode;
                            result.b = debugMessage;
                            billingClientImpl.c(result);
                            return;
                        }
                        // On code 0 the PendingIntent under "BUY_INTENT" is handed to
                        // ProxyBillingActivity; the purchase outcome is not returned here.
                        Intent intent2 = new Intent(activity, ProxyBillingActivity.class);
                        intent2.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent2);
                    } catch (final TimeoutException | CancellationException exception) {
                        s3.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", exception);
                        billingClientImpl.c(b2.n_2.m);
                        return;
                    } catch (final Exception exception2) {
                        s3.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", exception2);
                        billingClientImpl.c(b2.n_2.l);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 查询订阅列表
     */
    private void querySkuDetails() {
        // Requests details for all three skuIds as type "subs". SkuDetailsListener receives the
        // outcome, with a null list on every failure path here.
        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add(skuIds[0]);
        skuList.add(skuIds[1]);
        skuList.add(skuIds[2]);

        ArrayList<String> skuListCopy = new ArrayList<>(skuList);
        com.android.billingclient.api.a_2 client = billingClient;
        b2.h_2 skuDetailsParams = new b2.h_2();
        skuDetailsParams.a = "subs";
        skuDetailsParams.b = skuListCopy;
        SkuDetailsListener listener = new SkuDetailsListener(this);

        com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) client;
        // Without a connection the listener is called at once with b2.n_2.l.
        if (!billingClientImpl.a()) {
            listener.a(b2.n_2.l, null);
        } else {
            String skuType = skuDetailsParams.a;
            List<String> skus = skuDetailsParams.b;
            // The type and list are set just above, so both checks pass; each id must still be
            // non-empty, or IllegalArgumentException is thrown before any request is made.
            if (!TextUtils.isEmpty(skuType)) {
                if (skus != null) {
                    ArrayList<b2.p_2> skuParams = new ArrayList<>();
                    for (String skuId : skus) {
                        if (TextUtils.isEmpty(skuId)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuParams.add(new b2.p_2(skuId));
                    }
                    // The request runs with a 30000 ms limit and b2.y(listener, 0) passed
                    // alongside. If f returns null, the listener gets the result from d() instead,
                    // so a failed schedule still yields one callback.
                    if (billingClientImpl.f(new b2.w(billingClientImpl, skuType, skuParams, listener), 30000L, new b2.y(listener, 0), billingClientImpl.b()) == null) {
                        listener.a(billingClientImpl.d(), null);
                    }
                } else {
                    s3.i_2.f("BillingClient",
                            "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list.");
                    listener.a(b2.n_2.e, null);
                }
            } else {
                s3.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                listener.a(b2.n_2.f, null);
            }
        }
    }

    /**
     * 查询订阅
     */
    private void querySubscriptionPurchases() {
        // Same pattern for existing subscription purchases: PurchaseQueryListener gets b2.n_2.l
        // when disconnected, with s3.b_2.t as the list on the failure paths.
        PurchaseQueryListener listener = new PurchaseQueryListener(this);
        com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) billingClient;
        if (!billingClientImpl.a()) {
            listener.a(b2.n_2.l, s3.b_2.t);
        } else if (TextUtils.isEmpty("subs")) {
            s3.i_2.f("BillingClient", "Please provide a valid product type.");
            listener.a(b2.n_2.g, s3.b_2.t);
        } else if (billingClientImpl.f(new com.android.billingclient.api.e_2(billingClientImpl, "subs", listener), 30000L,
                new b2.x_2(listener, 0), billingClientImpl.b()) == null) {
            // A null return from f leads the listener to receive the result from d().
            listener.a(billingClientImpl.d(), s3.b_2.t);
        }
    }

    /**
     * Static, so it works on the fragment passed in. It is called for each purchase from
     * purchaseListener and reads fragment.billingClient, logTag and getActivity().
     */
    public static void handlePurchase(BuyFragment fragment, Purchase purchase) {
        Log.d(fragment.logTag, "handlePurchase : " + ((purchase.c.optInt("purchaseState", 1) != 4) ? 1 : 2));
        Log.d(fragment.logTag, "getSignature : " + purchase.b);
        Log.d(fragment.logTag, "getPackageName : " + purchase.c.optString("packageName"));
        for (String sku : purchase.b()) {
            Log.d(fragment.logTag, "listSkus : 0 :" + sku);
        }

        // Status is 1 unless purchaseState equals 4, in which case it is 2, and a missing field
        // defaults to 1. Example: purchaseState 4 gives 2 and nothing further happens, while
        // purchaseState 0 gives 1.
        int status = (purchase.c.optInt("purchaseState", 1) != 4) ? 1 : 2;
        Log.d(fragment.logTag, "getSkus : " + purchase.b());
        Log.d(fragment.logTag, "status : " + status);

        if (status == 1) {
            // A missing "acknowledged" field defaults to true, so only an explicit false triggers
            // acknowledgement.
            if (false == purchase.c.optBoolean("acknowledged", true)) {
                String purchaseToken = purchase.a();
                // The token read from a() must be non-null, or this throws
                // IllegalArgumentException from inside the update callback.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                b2.a_2 params = new b2.a_2();
                params.a = purchaseToken;

                b2.a_2 acknowledgePurchaseParams = params;
                com.android.billingclient.api.a_2 billingClient = fragment.billingClient;
                PurchaseAcknowledgeListener acknowledgePurchaseResponseListener = new PurchaseAcknowledgeListener(fragment);

                final com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) billingClient;
                // Acknowledgement checks run in order: connection (b2.n_2.l), non-empty token
                // (b2.n_2.i), then support flag k (b2.n_2.b). Passing all three schedules a b2.t_2
                // task with a 30000 ms limit, and a null return reports d().
                if (!billingClientImpl.a()) {
                    acknowledgePurchaseResponseListener.a(b2.n_2.l);
                } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                    s3.i_2.f("BillingClient", "Please provide a valid purchase token.");
                    acknowledgePurchaseResponseListener.a(b2.n_2.i);
                } else if (!billingClientImpl.k) {
                    acknowledgePurchaseResponseListener.a(b2.n_2.b);
                } else if (billingClientImpl.f(new b2.t_2(billingClientImpl, acknowledgePurchaseParams, acknowledgePurchaseResponseListener), 30000L, new b2.r_2(acknowledgePurchaseResponseListener, 0), billingClientImpl.b()) == null) {
                    acknowledgePurchaseResponseListener.a(billingClientImpl.d());
                }
            }

            // Verification is sent for every SKU in the purchase whether or not acknowledgement
            // ran or succeeded, since acknowledgement completes asynchronously; an already
            // acknowledged purchase is verified again each time it is handled.
            for (String sku : purchase.b()) {
                Context ctx = fragment.getActivity();
                // The query is built from UserInfo.userName and UserInfo.password, the app package
                // name, the SKU, the purchase token and orderId; getActivity() must be non-null at
                // this point.
                String url = UrlLauncher.getConfigUrl() + "verify-google-iap?os=android&username=" + UserInfo.userName + "&password=" + UserInfo.password + "&packagename=" + ctx.getPackageName() + "&productId=" + sku + "&cfgfile=1&token=" + purchase.a() + "&orderid=" + purchase.c.optString("orderId");
                // Each SKU gets its own request, and each reply goes to a new
                // PurchaseVerifyHandler for this fragment.
                HttpClient.get(url, new PurchaseVerifyHandler(fragment));
            }
        }
    }

    /**
     * Returns a fixed string that does not depend on the fragment's state.
     */
    @Override
    public String getFragmentName()
    {
        return "WlwxMoreFragment";
    }
}
