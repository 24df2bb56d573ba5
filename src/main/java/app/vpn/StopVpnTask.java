/*
 * A Runnable that asks the VPN service, bound through the manager, to stop the tunnel with the
 * common id.
 */
package app.vpn;

/**
 * Stops the common tunnel through the bound service. The service's status broadcast then reports
 * DISCONNECTED; a failure is only printed.
 */
public class StopVpnTask implements Runnable {
    public final VpnManager manager;

    public StopVpnTask(VpnManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Every exception is caught here, including one raised when no service is bound, so the
        // task never throws to the thread running it.
        try {
            manager.serviceConnection.service.stopTunnel("pai_vpn_common_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
