/*
 * Callback interface through which the VPN layer reports its time allowance and its state.
 */
package app.vpn;

/**
 * What VpnManager tells its owner: a new allowance in seconds, and each state change.
 */
public interface VpnStatusListener {
    void onTimeout(int timeOut);

    void onStatusChanged(VpnType type, VpnState state);
}
