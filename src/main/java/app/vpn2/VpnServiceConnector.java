/*
 * Binds the activity's application context to VpnTunnelService, keeps the returned service
 * interface, and forwards tunnel state to a ResultCallback. connect registers a status receiver
 * and starts the bind. onServiceConnected stores the interface and reports an already running
 * tunnel. startVpn waits for that interface, builds a TunnelRequest from its arguments and saved
 * preferences, and sends it. Status broadcasts reach StatusReceiver, which turns the payload code
 * into a VpnState through VpnStatus.
 */
package app.vpn2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.tunnel.TunnelConfig;
import app.crypto.UserInfo;
import app.vpn.ResultCallback;
import app.vpn.VpnState;
import app.vpn.VpnType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ssvpn.vpn.VpnTunnelService;

public class VpnServiceConnector {
  public static final Logger LOG = Logger.getLogger(VpnServiceConnector.class.getName()); public StatusReceiver receiver; public Activity activity;
  public VpnServiceConnector(Activity activity, ResultCallback bridge) {
    this.receiver = new StatusReceiver(this);
    this.activity = activity;
    this.bridge = bridge;
  }
  /**
   * service is volatile because onServiceConnected sets it on the main thread while startVpn polls
   * it from a worker; receiverRegistered keeps connect from registering the receiver twice.
   */
  public volatile IVpnTunnelService service; public ResultCallback bridge; public boolean receiverRegistered;
  public final ServiceConnection connection = new ServiceConnection() {
      // The lock is the connection object itself, the same one startVpn synchronizes on.
      @Override
      public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // Use the local interface when bound in-process, otherwise talk to the remote binder through a proxy.
        IVpnTunnelService boundService;
        if (binder == null) {
          boundService = null;
        } else {
          IInterface local = binder.queryLocalInterface("org.ssvpn.IVpnTunnelService");
          boundService = (local instanceof IVpnTunnelService) ? (IVpnTunnelService)local : new IVpnTunnelService.Stub.Proxy(binder);
        }
        VpnServiceConnector.this.service = boundService;
        VpnServiceConnector.LOG.info("VPN service onServiceConnected");
        try {
          // Only the fixed tunnel id is checked; when it is active, the local port goes to
          // bridge.onError and CONNECTED to onResult, so rebinding to a running tunnel reports it
          // as connected.
          boolean success = VpnServiceConnector.this.service.isTunnelActive("pai_vpn_common_id");
          VpnServiceConnector.LOG.info("onServiceConnected: isTunnelActive = " + success);
          if (success) {
            int port = VpnServiceConnector.this.service.getLocalPort();
            VpnServiceConnector.this.bridge.onError(port);
            VpnServiceConnector.this.bridge.onResult(VpnType.SS, VpnState.CONNECTED);
          } 
        } catch (RemoteException e) {
          e.printStackTrace();
        } 
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        VpnServiceConnector.LOG.warning("VPN service disconnected");
        Context context = VpnServiceConnector.this.getAppContext();
        Intent intent = new Intent(context, VpnTunnelService.class);
        intent.putExtra("autostart", true);
        intent.putExtra("errorReportingApiKey", (String)null);
        // The rebind asks the service to autostart, and this same connection receives the next
        // onServiceConnected.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
      }
    };
  public final Context getAppContext() {
    return this.activity.getApplicationContext();
  }
  
  public void connect() {
    Context context = getAppContext();

    IntentFilter filter = new IntentFilter();
    filter.addAction("onStatusChange");
    // The category limits delivery to status broadcasts tagged with this app's package name. The
    // receiver is registered once and, where Android allows it, not exported to other apps.
    filter.addCategory(context.getPackageName());
    if (!this.receiverRegistered) {
      if (Build.VERSION.SDK_INT >= 33)
        context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      else
        context.registerReceiver(this.receiver, filter);
      this.receiverRegistered = true;
    }

    // bindService runs on each call, even when the receiver was already registered; the binding
    // result arrives later through connection.
    context.bindService(new Intent(context, VpnTunnelService.class), this.connection, Context.BIND_AUTO_CREATE);
    LOG.info(" pluginInitialize bindService ");
  }
  
  public int startVpn(String tunnelId, String host, int port, String password, String method) throws RemoteException {
    if (this.service == null)
      connect(); 
    // The binding arrives on the main thread; this runs on a worker, so it waits for it, up to 10 s,
    // and for onServiceConnected to end, so that its check does not report this start as well.
    for (int i = 0; this.service == null && i < 100; i++)
      LockSupport.parkNanos(100_000_000L);
    synchronized (this.connection) {
    }
    // The request carries the caller's tunnel id and server settings, while product is a fixed
    // label.
    TunnelRequest request = new TunnelRequest();
    request.tunnelId = tunnelId;
    request.config = new TunnelConfig();
    request.config.host = host;
    request.config.port = port;
    request.config.password = password;
    request.config.method = method;
    request.product = "πVpn";
    SharedPreferences pref = this.activity.getSharedPreferences("saved_app_list_v2", Context.MODE_PRIVATE);
    // The saved package list is passed as stored, falling back to the given default when none is
    // saved.
    request.selectedPackages = pref.getString("selected_pkgs", "");
    LOG.log(Level.SEVERE, "startVpnTunnel host：" + host + " port = " + (port + 731) + " method = " + UserInfo.md5(method));
    // Throws RemoteException if the binder call fails; the returned int is passed back unchanged.
    int ret = this.service.startTunnel(request);
    LOG.log(Level.SEVERE, "startVpnTunnel host：" + host + " port = " + (port + 731) + " method = " + UserInfo.md5(method) + " ret = " + ret);
    return ret;
  }
  
  public static class StatusReceiver extends BroadcastReceiver {
    public final VpnServiceConnector owner;
    
    public StatusReceiver(VpnServiceConnector owner) {
      this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String tunnelId = intent.getStringExtra("tunnelId");
      // Broadcasts without a tunnel id are dropped without calling the bridge.
      if (tunnelId == null) {
        VpnServiceConnector.LOG.warning("Tunnel status broadcast missing tunnel ID");
        return;
      } 
      VpnServiceConnector.LOG.warning(" Plugin onReceive ");
      // A missing payload reads as -1, which toInternalCode gives for status 1, so it ends as
      // INVALID, as does any code no status matches.
      int internalCode = intent.getIntExtra("payload", -1);
      VpnServiceConnector.LOG.fine(String.format(Locale.ROOT, "VPN connectivity changed: %s, %d", new Object[] { tunnelId, Integer.valueOf(internalCode) }));
      
      int status = 1;
      // Searches for the status whose internal code equals the payload; with statuses 4 and 5
      // among the candidates, payload 99 matches 5 and ends as TIME_OUT, and payload 2 matches 4
      // and ends as CONNECTING.
      for (int candidate : VpnStatus.getStatusCodes()) {
        if (VpnStatus.toInternalCode(candidate) == internalCode) {
          status = candidate;
          break;
        } 
      } 
      VpnState state = (status == 2) ? VpnState.CONNECTED : ((status == 3) ? VpnState.DISCONNECTED : ((status == 4) ? VpnState.CONNECTING : ((status == 5) ? VpnState.TIME_OUT : VpnState.INVALID)));
      this.owner.bridge.onResult(VpnType.SS, state);
    }
  }
  
  public enum VpnCommand {
    START("start"),
    STOP("stop"),
    ON_STATUS_CHANGE("onStatusChange"),
    IS_RUNNING("isRunning"),
    IS_REACHABLE("isServerReachable"),
    INIT_ERROR_REPORTING("initializeErrorReporting"),
    REPORT_EVENTS("reportEvents"),
    QUIT("quitApplication");
    
    /**
     * Filled once in the static block, keyed by wireName; the wire names here are all distinct, so
     * no entry overwrites another.
     */
    public static final Map<String, VpnCommand> BY_NAME = new HashMap<>();

    static {
      for (VpnCommand command : values()) {
        BY_NAME.put(command.wireName, command);
      }
    }
    
    public final String wireName;

    VpnCommand(String wireName) {
      this.wireName = wireName;
    }
  }
}
