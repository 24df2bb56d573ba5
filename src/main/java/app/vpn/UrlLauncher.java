/*
 * Picks a config server base URL and opens intents, either given directly or built from the fields
 * of an overlay object. launchOverlay checks and assembles a VIEW intent and applies two settings.
 * It then hands off to launchIntent, which starts the intent and reports the outcome to an
 * optional listener and delegate. The shared instance also serves small one-method interfaces: a
 * Mac lookup, a single-thread executor, an identity mapping and a call-through on a target.
 */
package app.vpn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.model.g2_2;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;

import m3.dq2;
import m3.lm1;
import m3.md;
import m3.ps;
import m3.ry;
import m3.sj;
import m3.ws;
import m3.y82;
import m3.yo;

import n2.g1_2;
import n2.t1_2;

/**
 * Launches a URL.
 */
public class UrlLauncher implements g5.y, lm1, y82, dq2 {
    /**
     * Index into the config hosts; only its value modulo 3 matters. configUrlOverride, when not
     * null, wins over it.
     */
    public static int configIndex=0;
    public static String configUrlOverride;
    public static final md limiter = new md(5);
    public static final ry queue = new ry();
    public static final UrlLauncher instance = new UrlLauncher();

    public static String getConfigUrl() {
        if(configUrlOverride!=null)
            return configUrlOverride;
        // For example, configIndex 4 gives 1 and the backup host. 0 and 2 both give the primary
        // host, as does any negative value, since % keeps the sign.
        int index=(configIndex%3);
        if(index==0)
            return "https://primary-host.example/yyl/public/conf/";
        if(index==1)
            return "https://backup-host.example/yyl/public/conf/";
        return "https://primary-host.example/yyl/public/conf/";
    }

    public static final boolean launchIntent(
            Context context,
            Intent intent, m2.w listener, m2.u_2 delegate, boolean useResolve) {
        boolean out = true;
        // In the resolve branch, the outcome code starts at 6 and is kept if starting throws. The
        // delegate gets the code either way, and the method returns true only when the code is 5.
        if (useResolve) {
            int result = 6;
            try {

                Uri data = intent.getData();
                result = l2.s_2.B.c.H(context, data);
                if (listener != null) {
                    listener.g();
                }
            } catch (ActivityNotFoundException e) {
                g1_2.j(e.getMessage());
            }
            if (delegate != null) {
                delegate.B(result);
            }

            out = (result == 5);
        } else {
            try {

                g1_2.a("Launching an intent: " + intent.toURI());
                // Here success means the start did not throw ActivityNotFoundException. The
                // delegate gets C(true) or C(false) to match, and the listener is notified only on
                // success.
                l2.s_2.B.c.n(context, intent);
                if (listener != null) {
                    listener.g();
                }
                if (delegate != null) {
                    delegate.C(true);
                }
            } catch (ActivityNotFoundException e) {
                g1_2.j(e.getMessage());
                if (delegate != null) {
                    delegate.C(false);
                }
                out = false;
            }
        }
        return out;
    }

    public static final boolean launchOverlay(
            Context context, m2.e_2 overlayInfo, m2.w listener, m2.u_2 delegate) {
        if (overlayInfo == null) {
            g1_2.j("No intent data for launcher overlay.");
            return false;
        }
        ws.c(context);
        // A ready-made intent in w takes priority, and the URL, type, package, component and flag
        // fields are then ignored.
        if (overlayInfo.w != null) {
            return launchIntent(context,overlayInfo.w,listener,delegate,overlayInfo.y);
        }
        Intent intent = new Intent();
        if (TextUtils.isEmpty(overlayInfo.q)) {
            g1_2.j("Open GMSG did not contain a URL.");
            return false;
        }
        if (!TextUtils.isEmpty(overlayInfo.r)) {
            intent.setDataAndType(Uri.parse(overlayInfo.q),overlayInfo.r);
        } else {
            intent.setData(Uri.parse(overlayInfo.q));
        }
        intent.setAction("android.intent.action.VIEW");
        if (!TextUtils.isEmpty(overlayInfo.s)) {
            intent.setPackage(overlayInfo.s);
        }
        if (!TextUtils.isEmpty(overlayInfo.t)) {
            // The component text must be package/class. For example, com.a/com.a.Main splits at
            // the first slash into com.a and com.a.Main. Text with no slash makes the call return
            // false.
            String[] split = overlayInfo.t.split("/",2);
            if (split.length < 2) {
                g1_2.j("Could not parse component name from open GMSG: "
                                + overlayInfo.t);
                return false;
            }
            intent.setClassName(split[0],split[1]);
        }
        String str = overlayInfo.u;
        if (!TextUtils.isEmpty(str)) {
            int i;
            try {
                // Flags are parsed as a decimal int. Text that does not parse adds 0, which is no
                // flags.
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                g1_2.j("Could not parse intent flags.");
                i = 0;
            }
            intent.addFlags(i);
        }
        ps<Boolean> optOutSetting = ws.G2;
        yo settings = yo.d;
        // The G2 setting is checked first. When it is on, it forces a new task and sets the user
        // opt-out extra, and F2 is not consulted.
        if (settings.c.a(optOutSetting).booleanValue()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.support.customtabs.extra.user_opt_out",true);
        } else {
            ps<Boolean> customTabsSetting = ws.F2;
            if (settings.c.a(customTabsSetting).booleanValue()) {
                t1_2 launcherUtil = l2.s_2.B.c;
                t1_2.J(context, intent);
            }
        }
        return launchIntent(context,intent,listener,delegate,overlayInfo.y);
    }

    @Override
    public Object a(String str,Provider provider) throws NoSuchAlgorithmException {
        // A null provider falls back to the default Mac lookup by algorithm name.
        return provider==null?Mac.getInstance(str):Mac.getInstance(str,provider);
    }

    @Override
    public Object zza_5() {
        ExecutorService service = Executors.newSingleThreadExecutor(g2_2.a);
        Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }

    @Override
    public long b(long value) {
        return value;
    }

    public void applyToPath(x4.l_2 path, float first, float second, float third) {
        throw null;
    }

    @Override
    public void h(Object target) {
        ((sj) target).d();
    }
}
