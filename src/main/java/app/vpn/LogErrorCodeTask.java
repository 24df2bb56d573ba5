/*
 * Reads the service's error code for the common id and logs it at SEVERE. Any failure, including a
 * null service, is printed and dropped.
 */
package app.vpn;

import java.util.logging.Level;

import app.vpn2.VpnServiceConnector;

public class LogErrorCodeTask implements Runnable {

    public final VpnManager manager;

    public LogErrorCodeTask(VpnManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            int errorCode = this.manager.serviceConnection.service.getErrorCode("pai_vpn_common_id");
            VpnServiceConnector.LOG.log(Level.SEVERE, "errorCode = " + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
