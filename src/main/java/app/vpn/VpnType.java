/*
 * VPN kinds with integer codes; byCode, filled in the static block, maps a code to its constant
 * and gives null for unknown codes.
 */
package app.vpn;

import java.util.HashMap;
import java.util.Map;

public enum VpnType {
    INVALID(0), SS(1), OPENVPN(2);

    public static final Map<Integer, VpnType> byCode = new HashMap<Integer, VpnType>();

    static {
        for (VpnType e : values()) {
            byCode.put(e.code, e);
        }
    }

    public final int code;

    VpnType(int code) {
        this.code = code;
    }
}
