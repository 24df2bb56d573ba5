/*
 * Connection states, each with a numeric code. stateByCode is filled once when the enum loads and
 * maps a code back to its state, for example 99 to TIME_OUT. A code not listed gives null.
 */
package app.vpn;

import java.util.HashMap;
import java.util.Map;

public enum VpnState {
    DISCONNECTED(0),
    CONNECTED(1),
    CONNECTING(2),
    DISCONNECTING(3),
    INVALID(4),
    TIME_OUT(99);
    
    public static final Map<Integer, VpnState> stateByCode = new HashMap<>();

    static {
        for (VpnState vpnState : values()) {
            stateByCode.put(Integer.valueOf(vpnState.code), vpnState);
        }
    }

    public final int code;

    VpnState(int code) {
        this.code = code;
    }
}
