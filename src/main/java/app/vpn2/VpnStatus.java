/*
 * Converts the status numbers 1 to 5 into their broadcast codes and text labels.
 */
package app.vpn2;

import app.util.ArrayUtils;

public final class VpnStatus {
  
  public static int[] getStatusCodes() {
    return ArrayUtils.ordinals(5);
  }
  
  // Maps a status (1..5) to the code carried in the status broadcast payload.
  public static int toInternalCode(int status) {
    switch (status) {
      case 1:
        return -1;
      case 2:
        return 0;
      case 3:
        return 1;
      case 4:
        return 2;
      case 5:
        return 99;
    } 
    // throw null raises NullPointerException, so any status outside 1 to 5 fails here, including
    // when called from statusName.
    throw null;
  }
  
  public static String statusLabel(int status) {
    switch (status) {
      case 1:
        return "INVALID";
      case 2:
        return "CONNECTED";
      case 3:
        return "DISCONNECTED";
      case 4:
        return "RECONNECTING";
      case 5:
        return "TIME_OUT";
    } 
    throw null;
  }

  public static String statusName(int status) {
    // Status 5 converts to 99, which has no case below, so statusName gives INVALID where
    // statusLabel gives TIME_OUT.
    int internal = toInternalCode(status);
    switch (internal) {
      case -1:
        return "INVALID";
      case 0:
        return "CONNECTED";
      case 1:
        return "DISCONNECTED";
      case 2:
        return "RECONNECTING";
    } 
    return "INVALID";
  }
  
  public static String statusLabelOrNull(int status) {
    switch (status) {
      case 1:
        return "INVALID";
      case 2:
        return "CONNECTED";
      case 3:
        return "DISCONNECTED";
      case 4:
        return "RECONNECTING";
      case 5:
        return "TIME_OUT";
    } 
    // For an unknown status this returns the four-character string null, not a null reference.
    return "null";
  }
}
