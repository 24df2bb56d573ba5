/*
 * Stand-in for the tunnel engine's service (org.ssvpn; not served by any registry). It keeps the
 * tunnels the app starts and reports them as the engine does, but builds no TUN device and carries
 * no traffic: a start checks that the line's host:port answers a TCP connect, then the tunnel counts
 * as connected. An allowance given through setErrorCode (seconds) while a tunnel is active ends the
 * tunnels when it runs out, as the engine's time-out does.
 */
package org.ssvpn.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.vpn2.IVpnTunnelService;
import app.vpn2.TunnelRequest;
import shadowsocks.Shadowsocks;

public class VpnTunnelService extends Service {
    /**
     * Payloads of the "onStatusChange" broadcast, as app.vpn2.VpnStatus decodes them.
     */
    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = 1;
    public static final int TIME_OUT = 99;
    /**
     * startTunnel's results, as app.codes.ConnectionCodeMapper names them.
     */
    public static final int SUCCESS = 0;
    public static final int ILLEGAL_SERVER_CONFIGURATION = 4;

    public final Map<String, TunnelRequest> tunnels = new HashMap<>();
    public int mode;
    public int errorCode;
    /** Times the allowance on the main looper. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> ended;
            synchronized (tunnels) {
                ended = new ArrayList<>(tunnels.keySet());
                tunnels.clear();
            }
            for (String tunnelId : ended) {
                sendStatus(tunnelId, TIME_OUT);
            }
        }
    };

    public final IVpnTunnelService.Stub binder = new IVpnTunnelService.Stub() {
        @Override
        public int startTunnel(TunnelRequest request) throws RemoteException {
            if (request == null || request.tunnelId == null || request.config == null || request.config.host == null) {
                return ILLEGAL_SERVER_CONFIGURATION;
            }
            try {
                Shadowsocks.checkServerReachable(request.config.host, request.config.port);
            } catch (Exception e) {
                throw new RemoteException("Server " + request.config.host + ":" + request.config.port + " is unreachable: " + e.getMessage());
            }
            synchronized (tunnels) {
                tunnels.put(request.tunnelId, request);
            }
            sendStatus(request.tunnelId, CONNECTED);
            return SUCCESS;
        }

        @Override
        public int stopTunnel(String tunnelId) {
            synchronized (tunnels) {
                tunnels.remove(tunnelId);
                if (tunnels.isEmpty()) {
                    handler.removeCallbacks(timeOut);
                }
            }
            sendStatus(tunnelId, DISCONNECTED);
            return SUCCESS;
        }

        @Override
        public boolean isTunnelActive(String tunnelId) {
            synchronized (tunnels) {
                return tunnels.containsKey(tunnelId);
            }
        }

        /**
         * No local proxy is opened: the port of the first active tunnel's server, 0 when none is
         * active.
         */
        @Override
        public int getLocalPort() {
            synchronized (tunnels) {
                for (TunnelRequest request : tunnels.values()) {
                    return request.config.port;
                }
            }
            return 0;
        }

        @Override
        public void setMode(int mode) {
            VpnTunnelService.this.mode = mode;
        }

        @Override
        public int getErrorCode(String tunnelId) {
            return isTunnelActive(tunnelId) ? errorCode : 0;
        }

        @Override
        public void setErrorCode(int errorCode) {
            VpnTunnelService.this.errorCode = errorCode;
            // A later allowance replaces the one running; it runs from now.
            handler.removeCallbacks(timeOut);
            synchronized (tunnels) {
                if (!tunnels.isEmpty()) {
                    handler.postDelayed(timeOut, errorCode * 1000L);
                }
            }
        }
    };

    public void sendStatus(String tunnelId, int payload) {
        Intent intent = new Intent("onStatusChange");
        intent.addCategory(getPackageName());
        intent.putExtra("tunnelId", tunnelId);
        intent.putExtra("payload", payload);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
