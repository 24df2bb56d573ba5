/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the billing log and response helpers. There is no Play Store here: nothing is ever paid for.
 */
package s3;

import android.os.Bundle;
import android.util.Log;

public final class i_2 {
    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }

    public static void g(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /** The response code of an answer; 6 (error) when there is none. */
    public static int a(Bundle answer, String tag) {
        return answer == null ? 6 : answer.getInt("RESPONSE_CODE", 0);
    }

    public static String d(Bundle answer, String tag) {
        return answer == null ? "" : answer.getString("DEBUG_MESSAGE", "");
    }
}
