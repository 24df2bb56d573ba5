/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the billing client's implementation. Its state a is 0 (disconnected), 1
 * (connecting), 2 (connected) or 3 (closed); it connects only when the store's billing service binds,
 * which never happens here. There is no Play Store here: nothing is ever paid for.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b_2 extends a_2 {
    public volatile int a = 0;
    public final String b = "4.0.0";
    public final Handler c = new Handler(Looper.getMainLooper());
    public final d1.a_2 d;
    public final Context e;
    public b2.m g;
    /**
     * What the connected store supports: nothing, until it connects.
     */
    public boolean h, j, k, m, n, o, p, r;
    public final boolean q;
    public final b2.g_2 purchasesListener;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public b_2(boolean enablePendingPurchases, Context context, b2.g_2 listener) {
        this.q = enablePendingPurchases;
        this.e = context.getApplicationContext();
        this.purchasesListener = listener;
        this.d = new d1.a_2(this.e, listener);
    }

    public b_2(String unused, boolean enablePendingPurchases, Context context) {
        this(enablePendingPurchases, context, null);
    }

    public boolean a() {
        return a == 2 && g != null;
    }

    public Handler b() {
        return c;
    }

    /**
     * Tells the purchases listener of a failed purchase flow.
     */
    public void c(b2.d_2 result) {
        if (purchasesListener != null) {
            purchasesListener.a(result, null);
        }
    }

    public b2.d_2 d() {
        return a == 2 ? b2.n_2.k : b2.n_2.l;
    }

    /**
     * Runs the call on the client's thread; when it has not finished within the time, it is
     * cancelled and onTimeout runs on the handler.
     */
    public Future f(Callable<?> call, long timeoutMillis, final Runnable onTimeout, Handler handler) {
        final Future<?> future = executor.submit(call);
        if (onTimeout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone()) {
                        future.cancel(true);
                        onTimeout.run();
                    }
                }
            }, timeoutMillis);
        }
        return future;
    }
}
