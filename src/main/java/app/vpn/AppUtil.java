/*
 * Static helpers for an Android VPN client: reading and comparing date strings, dismissing dialogs
 * through reflection, intents for email, links and the store page, a stable device id and
 * password, a plain HTTP GET and a connectivity check. The device id and the password share the
 * private "usrinfo" preferences. getOrCreateUuid reads "MyUUID" and calls deviceUuid only when
 * nothing is stored, and buildRequestParams embeds that id in the query fragment it builds. The
 * class holds no state of its own; everything it keeps goes through those preferences.
 */
package app.vpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.crypto.UserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AppUtil {

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as GMT and prints the same instant in the default zone,
     * so 12:00:00 GMT reads as 13:00:00 on a GMT+1 device. If parsing fails, the exception is
     * printed and time stays 0, so the epoch instant is formatted in local time.
     */
    public static String convertGmtToLocal(String date) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            // TimeZone falls back to GMT for an ID it does not recognise, so this zone is GMT
            // either way.
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            time = gmtFormat.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(time);
    }

    /**
     * True only when now is strictly later than the given time, both read in the default zone. An
     * equal time or an unparseable string gives false.
     */
    public static boolean isBeforeNow(String date) {
        // Formatting now and parsing it back drops the milliseconds, so a date within the current
        // second does not count as before now.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        boolean result = false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowDate = simpleDateFormat.parse(now);
            if (nowDate.getTime() > simpleDateFormat.parse(date).getTime()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the dialog's mShowing flag to true, then calls dismiss.
     */
    public static void setShowingAndDismiss(DialogInterface dialogInterface) {
        try {
            // Only the direct superclass of the runtime class is searched, so that class must
            // declare mShowing itself. Otherwise the exception is printed and dismiss is never
            // reached.
            Field declaredField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            declaredField.setAccessible(true);
            declaredField.set(dialogInterface, true);
            dialogInterface.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser for an email to the support address with a preset subject and body. When no
     * app can handle it, ActivityNotFoundException is swallowed and nothing happens.
     */
    public static void sendFeedbackEmail(Activity activity) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "πVPN feedback");
        intent.putExtra("android.intent.extra.TEXT", "I have some problems using the app:\n");
        try {
            activity.startActivity(Intent.createChooser(intent, "Select an email application"));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Builds a query fragment that starts with '&', so callers append it to a URL that already has
     * parameters. With a US locale, for example, it reads
     * "&version=<name>&app=pai_vpn_android&os=android&Local=US&device_id=<uuid>&brand=<brand>&ignore_ip=true".
     */
    public static String buildRequestParams(Context context) {
        // Stays "0" when the package lookup fails.
        String versionName = "0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The country of the default locale, upper-cased; it is empty when the locale has no
        // country.
        String country = Locale.getDefault().getCountry().toUpperCase();
        StringBuilder builder = new StringBuilder();
        builder.append("&version=");
        builder.append(versionName);
        builder.append("&app=");
        builder.append("pai_vpn_android");
        builder.append("&os=android&Local=");
        builder.append(country);
        builder.append("&device_id=");
        builder.append(getOrCreateUuid(context));
        builder.append("&brand=");
        builder.append(Build.BRAND);
        builder.append("&ignore_ip=true");
        return builder.toString();
    }

    /**
     * Returns null when the asset cannot be opened or read, in which case the error is logged. It
     * also returns null when BitmapFactory cannot decode the data.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();
        try {
            InputStream stream = assets.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            Log.e("Util", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Derives a UUID string from hashes of telephony and settings identifiers, so the same inputs
     * always give the same id.
     */
    public static String deviceUuid(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null result into the text "null" instead of failing,
            // so hashCode can always be called.
            String deviceId = "" + telephonyManager.getDeviceId();
            String simSerial = "" + telephonyManager.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The most significant bits come from the android id hash. The least significant bits
            // hold the device id hash in the upper 32 bits, ORed with the SIM serial hash.
            return new UUID((long) androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerial.hashCode()).toString();
        } catch (Exception e) {
            // without phone access, build the id from the device's build fields
            StringBuilder sb = new StringBuilder();
            // The fingerprint is "35" followed by 13 digits, one per build field, each being the
            // field's length mod 10. A BOARD of length 7 adds "7"; one of length 12 adds "2".
            sb.append("35");
            BuildFieldAppender.appendLengthMod(Build.BOARD, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.BRAND, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.CPU_ABI, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.DEVICE, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.DISPLAY, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.HOST, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.ID, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.MANUFACTURER, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.MODEL, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.PRODUCT, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.TAGS, 10, sb);
            BuildFieldAppender.appendLengthMod(Build.TYPE, 10, sb);
            sb.append(Build.USER.length() % 10);
            String fingerprint = sb.toString();
            try {
                // SERIAL is read by reflection. If that read fails, the fixed constant below
                // supplies the low bits, so the id then depends only on the fingerprint.
                String serial = Build.class.getField("SERIAL").get(null).toString();
                return new UUID((long) fingerprint.hashCode(), (long) serial.hashCode()).toString();
            } catch (Exception e2) {
                return new UUID((long) fingerprint.hashCode(), -1537348553).toString();
            }
        }
    }

    /**
     * Returns the id cached under "MyUUID". It is computed and stored on first use, so later calls
     * and later runs get the same value.
     */
    public static String getOrCreateUuid(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("usrinfo", Context.MODE_PRIVATE);
            String uuid = sharedPreferences.getString("MyUUID", null);
            if (uuid != null) {
                return uuid;
            }
            String deviceUuid = deviceUuid(context);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("MyUUID", deviceUuid);
            // commit writes synchronously, so the id is on disk before it is returned.
            edit.commit();
            return deviceUuid;
        } catch (Exception e) {
            e.printStackTrace();
            // On any preference error, the id is computed again and not stored.
            return deviceUuid(context);
        }
    }

    /**
     * The device account's password: random, made once and kept next to the device id, so that
     * knowing the device id is not enough to log in.
     */
    public static String getOrCreateDevicePassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("usrinfo", Context.MODE_PRIVATE);
        String password = sharedPreferences.getString("MyPassword", null);
        if (password == null) {
            // An md5 of a random UUID, generated once per preferences store and committed before
            // it is returned.
            password = UserInfo.md5(UUID.randomUUID().toString());
            sharedPreferences.edit().putString("MyPassword", password).commit();
        }
        return password;
    }

    /**
     * Returns the body decoded as UTF-8 for HTTP 200 and null for any other status. I/O errors
     * reach the caller, and the connection is disconnected in every case.
     */
    public static String httpGet(String address) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            // Redirects the connection follows are resolved first, so the status checked is that
            // of the final response.
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() == 200) {
                return new String(readAllBytes(new BufferedInputStream(connection.getInputStream())), "UTF-8");
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies in 2 KB chunks and closes the input. A read error is thrown to the caller.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
        byte[] buffer = new byte[2048];
        while (true) {
            // read returns -1 at end of stream. A short read appends only the bytes it actually
            // filled.
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        inputStream.close();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * A null context counts as online. Otherwise online means an active network exists and reports
     * itself available, which does not prove any server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Counterpart of setShowingAndDismiss that sets mShowing to false before dismissing. It uses
     * the same direct-superclass lookup and fails silently in the same way.
     */
    public static void forceDialogHidden(DialogInterface dialogInterface) {
        try {
            Field declaredField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            declaredField.setAccessible(true);
            declaredField.set(dialogInterface, false);
            dialogInterface.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a VIEW intent for the URL. A missing handler or a bad URL is printed and ignored.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries three ways to show this app's store page and stops at the first that starts: the store
     * app with a market URI, then any handler of the web listing, then the market URI with no
     * package restriction.
     */
    public static void openStoreListing(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent("android.intent.action.VIEW");
            StringBuilder sb = new StringBuilder();
            sb.append("market://details?id=");
            sb.append(packageName);
            intent.setData(Uri.parse(sb.toString()));
            intent.setPackage("com.android.vending");
            // resolveActivity returns null when nothing can handle the intent, so the code moves
            // on to the next option instead of throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            Intent intent2 = new Intent("android.intent.action.VIEW");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("https://play.google.com/store/apps/details?id=");
            sb2.append(packageName);
            intent2.setData(Uri.parse(sb2.toString()));
            if (intent2.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent2);
                return;
            }
            StringBuilder sb3 = new StringBuilder();
            sb3.append("market://details?id=");
            sb3.append(packageName);
            Uri parse = Uri.parse(sb3.toString());
            Intent intent3 = new Intent("android.intent.action.VIEW", parse);
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This last attempt is started without a resolve check, so a device with no handler
            // ends in the catch below.
            context.startActivity(intent3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
