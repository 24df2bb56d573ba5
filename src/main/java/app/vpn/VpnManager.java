/*
 * Drives one VPN connection for a screen. startVpn asks for VPN permission, starts the tunnel
 * through the bound service connection, maps the result code to a status name and reports the
 * timing to analytics. State changes come back through onResult, which records the VpnState and
 * forwards it to the listener. On DISCONNECTED, onResult also queues a reachability check on a
 * dedicated background thread; for other states it may send an endConnect request with the stored
 * username and ip. The constructor binds the connection that startVpn and updateTimeout both use.
 */
package app.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.paivpn.ssandroid.R;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.json.JSONObject;

import app.codes.ConnectionCodeMapper;
import app.crypto.SelectHistory;
import app.http.HttpClient;
import app.vpn2.VpnServiceConnector;

public class VpnManager implements ResultCallback {
    public Activity activity;
    public Fragment host;
    /**
     * The last known state. startVpn sets CONNECTING, and DISCONNECTED when the start fails;
     * onResult overwrites it with each reported state.
     */
    public VpnState state;
    /**
     * May be null; every callback checks it before use.
     */
    public VpnStatusListener listener;
    /**
     * Looper for the reachability check, so its blocking HTTP calls run off the UI thread.
     */
    public HandlerThread checkThread;
    public VpnServiceConnector serviceConnection;
    public Handler checkHandler;
    /**
     * onResult sends the endConnect request only when both ip and username are non-null.
     */
    public String ip;
    public String username;

    /**
     * When true, onResult skips the endConnect request.
     */
    public boolean endReported = false;
    /**
     * Set by the connect tab once a line has passed its checks and a start is under way.
     */
    public boolean prepared = false;


    public VpnManager(Activity activity, Fragment host, VpnStatusListener listener) {
        this.activity = activity;
        this.host = host;
        this.listener = listener;
        this.state = VpnState.DISCONNECTED;

        // startVpn and updateTimeout go through serviceConnection, so it is bound here, once per
        // manager.
        this.serviceConnection = new VpnServiceConnector(activity, this);
        this.serviceConnection.connect();

        this.checkThread = new HandlerThread("check-message-coming");
        this.checkThread.start();
        // Message 0 is the only one handled. It probes several sites and shows the check-error
        // toast when none answers with 200.
        this.checkHandler = new Handler(this.checkThread.getLooper()) {

            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    VpnManager vpnManager = VpnManager.this;
                    Objects.requireNonNull(vpnManager);
                    Log.i("SSUtil", "checkNet");
                    boolean result = false;
                    try {
                        // stops at the first site that answers
                        result = vpnManager.checkUrlReachable("https://www.google.com")
                                || vpnManager.checkUrlReachable("https://www.facebook.com")
                                || vpnManager.checkUrlReachable("https://www.github.com")
                                || vpnManager.checkUrlReachable("https://www.baidu.com");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!result) {
                        Log.i("SSUtil", "checkNet error");
                    }
                    if (result) {
                        // Clears any check messages queued meanwhile once one probe succeeds, so
                        // they are not probed again.
                        VpnManager.this.checkHandler.removeMessages(0);
                        return;
                    }
                    try {
                        Toast.makeText(VpnManager.this.activity, R.string.toast_check_error, Toast.LENGTH_SHORT).show();
                        Objects.requireNonNull(VpnManager.this);
                        Locale.getDefault().getCountry().toUpperCase();
                        UrlLauncher.getConfigUrl();
                        AppUtil.getOrCreateUuid(VpnManager.this.activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Reports CONNECTING to the listener at once, then does the blocking work on a new
     * single-thread pool created for this call and shut down once that work ends.
     */
    public void startVpn() {
        this.state = VpnState.CONNECTING;
        if (this.listener != null) {
            this.listener.onStatusChanged(VpnType.SS, this.state);
        }
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // prepare returns null when the user has already allowed this app to run a VPN.
                // Otherwise it returns the intent for the consent activity.
                Intent intent = VpnService.prepare(VpnManager.this.activity);
                long startTime = System.currentTimeMillis();
                if (intent == null) {
                    try {
                        Log.i("SSUtil", "startVpnTunnel");
                        // The server details come from the static SelectHistory fields, so those
                        // must be set before startVpn is called.
                        int resultCode = VpnManager.this.serviceConnection.startVpn("pai_vpn_common_id", SelectHistory.ip, SelectHistory.regionCode, SelectHistory.serverName, SelectHistory.server);
                        // Code 5 shows the check-error toast, but the result is still mapped and
                        // reported below.
                        if (resultCode == 5) {
                            VpnManager.this.activity.runOnUiThread(new ShowCheckErrorToast(VpnManager.this));
                        }
                        long endTime = System.currentTimeMillis();
                        // find the status matching the result code; 14 when none does
                        int[] values = ConnectionCodeMapper.values();
                        int length = values.length;
                        int i = 0;
                        int status;
                        while (true) {
                            if (i >= length) {
                                // A result code that no mapper value's getCode returns is reported
                                // under the name of status 14.
                                status = 14;
                                break;
                            }
                            status = values[i];
                            if (ConnectionCodeMapper.getCode(status) == resultCode) {
                                break;
                            }
                            i++;
                        }
                        // The elapsed time is in milliseconds, from just before prepare to the end
                        // of the service call.
                        VpnManager.this.reportConnectAnalysis(SelectHistory.ip, endTime - startTime, ConnectionCodeMapper.getName(status));
                    } catch (Exception e) {
                        long endTime = System.currentTimeMillis();
                        VpnManager.this.reportConnectAnalysis(SelectHistory.ip, endTime - startTime, e.getMessage());
                        Log.i("SSUtil", "startVpnTunnel Exception：" + e.getMessage());
                        e.printStackTrace();
                        // When the start throws, the state rolls back to DISCONNECTED, the
                        // listener is told and the connect error is shown. The exception message
                        // is reported as the result.
                        VpnManager.this.state = VpnState.DISCONNECTED;
                        if (VpnManager.this.listener != null) {
                            VpnManager.this.listener.onStatusChanged(VpnType.SS, VpnManager.this.state);
                        }
                        VpnManager.this.host.getActivity().runOnUiThread(new ShowConnectErrorToast(VpnManager.this));
                    }
                } else {
                    // Without consent, the fragment launches the system dialog with request code
                    // 0, and the state stays CONNECTING.
                    VpnManager.this.host.startActivityForResult(intent, 0);
                }
            }
        });
        // shutdown lets the submitted task run to completion but accepts no new ones, so the
        // pool's thread ends with that task.
        pool.shutdown();
    }

    public boolean isConnected() {
        return this.state == VpnState.CONNECTED;
    }

    /**
     * Only HTTP 200 counts as reachable. Other codes, timeouts (3 s connect, 3 s read) and any
     * exception give false. The connection is always disconnected.
     */
    public final boolean checkUrlReachable(String url) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                Log.i("SSUtil", "checkNet  true " + url);
                return true;
            }
            Log.i("SSUtil", "checkNet  getResponseCode " + httpURLConnection.getResponseCode());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        if (this.listener != null) {
            this.listener.onTimeout(errorCode);
        }
    }

    /**
     * Passes the value to the service's setErrorCode. A RemoteException is logged at SEVERE and
     * swallowed, while a null connection throws from requireNonNull.
     */
    public void updateTimeout(int seconds) {
        VpnServiceConnector vpnServiceConnection = this.serviceConnection;
        Objects.requireNonNull(vpnServiceConnection);
        try {
            vpnServiceConnection.service.setErrorCode(seconds);
        } catch (RemoteException e) {
            VpnServiceConnector.LOG.log(Level.SEVERE, "errorCode = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(VpnType vpnType, VpnState vpnState) {
        boolean disconnected = true;
        if (vpnState != VpnState.DISCONNECTED) {
            disconnected = false;
        }
        // The state is stored before any listener call, so isConnected already matches what the
        // listener is told.
        this.state = vpnState;
        if (disconnected) {
            // Queues a reachability check on the background thread, then tells the listener about
            // the disconnect.
            this.checkHandler.sendEmptyMessage(0);
            if (this.listener != null) {
                this.listener.onStatusChanged(vpnType, vpnState);
                return;
            }
            return;
        }
        if (this.listener != null) {
            this.listener.onStatusChanged(vpnType, vpnState);
        }
        // The endConnect request goes out for every non-DISCONNECTED state that passes this check,
        // CONNECTING included.
        if (this.ip == null || this.username == null || endReported) {
            return;
        }

        try {
            // The username is URL-encoded, so a space becomes '+', while ip is appended as it is.
            // Both response handlers only log.
            HttpClient.get(UrlLauncher.getConfigUrl() + "endConnect?username=" + URLEncoder.encode(this.username, "UTF-8") + "&ip=" + this.ip + "&device_id=" + AppUtil.getOrCreateUuid(this.activity), new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    Log.i("SSUtil", "endConnect onFailure：" + response);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("SSUtil", "endConnect onSuccess:" + response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a connect_analysis event holding the elapsed milliseconds as text, the ip and the
     * result; a null result is sent as "null". Any analytics failure is printed and ignored.
     */
    public void reportConnectAnalysis(String ip, long usetime, String result) {
        FirebaseAnalytics firebaseAnalytics;
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
            Bundle bundle = new Bundle();
            bundle.putString("connect_time", String.valueOf(usetime));
            bundle.putString("fastConnectIp", ip);
            bundle.putString("result", String.valueOf(result));
            firebaseAnalytics.logEvent("connect_analysis", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
