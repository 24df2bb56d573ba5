/*
 * Turns a tunnel start status, counted from 1, into a result code and a name. getCode and getName
 * share the same offset of one, and values() lists every status the table names.
 */
package app.codes;

import app.util.ArrayUtils;

/**
 * Results of the tunnel service's startTunnel. Status n (from 1) stands for result code n - 1;
 * a status outside the table is named UNKNOWN.
 */
public final class ConnectionCodeMapper {
    /**
     * Order matters: index i names status i + 1, so adding a name at the end leaves the earlier
     * statuses unchanged.
     */
    public static final String[] NAMES = {
            "SUCCESS",
            "GENERIC_FAILURE",
            "VPN_PERMISSION_NOT_GRANTED",
            "INVALID_SERVER_CREDENTIALS",
            "ILLEGAL_SERVER_CONFIGURATION",
            "SERVER_UNREACHABLE",
    };

    public static int[] values() {
        return ArrayUtils.ordinals(NAMES.length);
    }

    /**
     * Works for any status: 1 gives 0, and 7 gives 6 even though getName calls 7 UNKNOWN.
     */
    public static int getCode(int status) {
        return status - 1;
    }

    public static String getName(int status) {
        return status >= 1 && status <= NAMES.length ? NAMES[status - 1] : "UNKNOWN";
    }
}
