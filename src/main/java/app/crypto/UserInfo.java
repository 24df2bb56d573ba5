/*
 * Holds the signed-in account in static fields, reads them from and writes them to the "usrinfo"
 * preferences, and decides from the plan name and its end date which lines may be used. load reads
 * only when no user name is in memory. save copies expirationDate into realplanend before writing,
 * and logout blanks the fields and then saves. isVip, currentRank and checkLimit all read plan,
 * and isVip and checkLimit check expirationDate through isExpired.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

import app.config.AppConfigHandler;
import app.vpn.AppUtil;

/**
 * The account in use. The fields are filled from the server's answers and kept in the "usrinfo"
 * preferences, next to the device id and the config URL that save and logout leave alone.
 */
public class UserInfo {
    public static boolean registered = false;
    public static String userName = "";
    public static String password = "";
    public static String email = "";
    /**
     * The server's group name, such as "free", "vip" or "game".
     */
    public static String plan = "";
    public static String userCode = "";
    /**
     * End of the plan as GMT text, yyyy-MM-dd HH:mm:ss. realplanend holds the same text once it
     * is loaded or saved.
     */
    public static String expirationDate = "";
    public static String realplanend = "";
    /**
     * The server's "rate": 1 once the app has been rated.
     */
    public static int planRank = 0;
    /**
     * The server's "rateEnable": 0 when the rating reward is not offered.
     */
    public static int counter = 0;

    /**
     * Reads the saved account, unless one is already in use: a user name set in memory (by a login
     * that is not saved yet) is kept.
     */
    public static void load(Context context) {
        // An account set in memory wins over the saved one. logout blanks userName, so a load
        // after it reads the preferences again.
        if (userName != null && !userName.isEmpty()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("usrinfo", Context.MODE_PRIVATE);
        registered = sp.getBoolean("registered", false);
        userName = sp.getString("username", "");
        password = sp.getString("password", "");
        email = sp.getString("email", "");
        plan = sp.getString("groupname", "");
        userCode = sp.getString("vipaccount", "");
        expirationDate = sp.getString("expirationdate", "");
        planRank = sp.getInt("rate", 0);
        counter = sp.getInt("rateEnable", 0);
        // Keeps realplanend in step with expirationDate, as save does.
        realplanend = expirationDate;
    }

    public static void save(Context context) {
        realplanend = expirationDate;
        context.getSharedPreferences("usrinfo", Context.MODE_PRIVATE).edit()
                .putBoolean("registered", registered)
                .putString("username", userName)
                .putString("password", password)
                .putString("email", email)
                .putString("groupname", plan)
                .putString("vipaccount", userCode)
                .putString("expirationdate", expirationDate)
                .putInt("rate", planRank)
                .putInt("rateEnable", counter)
                .commit();
    }

    public static void logout(Context context) {
        registered = false;
        userName = "";
        password = "";
        email = "";
        plan = "";
        userCode = "";
        expirationDate = "";
        planRank = 0;
        counter = 0;
        // Writing the blanks is what removes the account from the preferences; realplanend also
        // becomes blank, because save copies the cleared expirationDate into it.
        save(context);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters.
     */
    public static String md5(String text) {
        try {
            // An unknown charset or a missing digest algorithm throws a checked exception, which
            // is rethrown below as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as a positive number, and %032x puts back the
            // leading zeros that the number drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isExpired() {
        // A null or empty end date counts as not expired; the GMT text is turned into local time
        // before it is compared with now.
        return expirationDate != null && !expirationDate.isEmpty()
                && AppUtil.isBeforeNow(AppUtil.convertGmtToLocal(expirationDate));
    }

    public static boolean isVip() {
        // Any plan name that contains "vip" qualifies, but only while it has not expired.
        return plan != null && plan.contains("vip") && !isExpired();
    }

    /**
     * The highest line priority the plan may use: 6 for game plans, 4 for VIP and 2 otherwise,
     * the free lines of any country included.
     */
    public static int currentRank() {
        // Checked before "vip", so a name that contains both ranks 6.
        if (plan != null && plan.contains("game")) {
            return 6;
        }
        return plan != null && plan.contains("vip") ? 4 : 2;
    }

    /**
     * 1 when the line may be used, 0 when the plan has expired or ranks below the line, -1 for a
     * top-tier line without a game plan. Lines of type "no_limit" or country "auto" stay open
     * after expiry.
     */
    public static int checkLimit(AppConfigHandler.Server server) {
        // Top-tier lines answer -1 on either failure, a rank too low or an expired plan. A game
        // plan that passes on rank still gets -1 once its end date is past.
        if (server.isTopTier()) {
            return currentRank() >= server.getPriority() && !isExpired() ? 1 : -1;
        }
        // type is compared exactly; country is compared ignoring case, so "AUTO" counts too.
        boolean unlimited = "no_limit".equals(server.type) || "auto".equalsIgnoreCase(server.country);
        if (isExpired() && !unlimited) {
            return 0;
        }
        // The same rank test as for top-tier lines, but failing with 0. For example, a free plan
        // of rank 2 against a line of priority 4 gives 0.
        return currentRank() >= server.getPriority() ? 1 : 0;
    }
}
