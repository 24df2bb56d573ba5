/*
 * Loads the app's remote configuration over HTTP and copies it into static fields that other code
 * reads. The constructor builds the per-user query path, restores a saved base-URL override and
 * sends a separate request through RegionUrgentHandler; the config request itself is not sent
 * there. On success the raw JSON is encrypted into preferences, applyConfig copies the recognized
 * keys into static state, parseRegions rebuilds SelectHistory.regions, and then a local broadcast
 * and onVpnRegionsLoaded tell the UI. On failure, retryRequest advances UrlLauncher.configIndex
 * for three more attempts. After that it falls back once to fetching an encrypted base URL on a
 * worker thread.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import app.vpn.AppUtil;
import app.vpn.UrlLauncher;

import app.crypto.SelectHistory;
import app.crypto.UserInfo;

import app.http.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.paivpn.ssandroid.R;
import com.dratavik.WlwxMain;

import cz.msebera.android.httpclient.Header;

import crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppConfigHandler extends JsonHttpResponseHandler {
    /**
     * One region entry built by parseRegions. Fields that parseRegions never sets, such as ping,
     * stay null, and load stays 0.
     */
    public static class Server {
        public String nameZh;
        public String nameEn;
        public String country;
        public int regionCode;
        public int load = 0;
        public String ping;
        public String type;
        public String ip;

        /**
         * Uses the default locale, so any language code starting with "zh" gets nameZh and every
         * other language gets nameEn.
         */
        public String getLocalizedName(){
            Locale sysLocal = Locale.getDefault();
            String lang = sysLocal.getLanguage();
            if(lang.startsWith("zh"))
                return nameZh;
            else
                return nameEn;
        }

        /**
         * Ranks by the prefix of type: free 1, vip 3, game 5, no_limit -2, anything else 0, plus 1
         * when country starts with "CN". For example, "game" in "CN" gives 6 and "vip" in "US"
         * gives 3. type must be non-null, because startsWith on null throws a
         * NullPointerException.
         */
        public int getPriority(){
            int rtn = 0;

            if(type.startsWith("free"))
                rtn = 1;
            else if(type.startsWith("vip"))
                rtn = 3;
            else if(type.startsWith("game"))
                rtn = 5;
            else if(type.startsWith("no_limit"))
                rtn = -2;

            if(country != null && country.startsWith("CN"))
                rtn += 1;

            return rtn;
        }

        /**
         * True only for priority 5 or more, so any "game" type qualifies, while "vip" in CN
         * reaches only 4 and does not.
         */
        public boolean isTopTier(){
            return (getPriority() >= 5);
        }
    }

    /**
     * Shared static state that each successful applyConfig overwrites. A key missing from a later
     * response leaves the earlier value in place.
     */
    public static String notice = "";
    public static String noticeUrl = "";
    public static boolean loading = false;
    public static ArrayList<Server> servers;
    public static boolean configLoaded = false;
    public static boolean hasInvited = false;
    public static String supportUrl;
    public static int defaultType = 1;

    /**
     * Quick-connect settings. The ports stay 0 and the passwords stay empty until the matching
     * keys arrive in a config response.
     */
    public static int freeQuickPort = 0;
    public static int vipQuickPort = 0;
    public static String freeQuickPass = "";
    public static String vipQuickPass = "";
    /**
     * Default cipher name, replaced when the response carries quickConnectSSMethod.
     */
    public static String quickConnectMethod = "aes-128-gcm";
    public static float configVersion = 0;

    /**
     * Relative path and query, appended to UrlLauncher.getConfigUrl() on every attempt, so each
     * retry sends the same query to whatever base is current.
     */
    public String configUrl;
    public Activity activity;

    public AppConfigHandler(Activity mainAct) {
        this.activity = mainAct;

        // Restores the override that onSuccess saved after an earlier success, so a base found by
        // fetchUrlFromNet is reused on the next launch. The value is null when nothing was saved.
        UrlLauncher.configUrlOverride = mainAct.getSharedPreferences("usrinfo", Context.MODE_PRIVATE).getString("last_url", null);

        // The user name is escaped with Uri.encode, and the output of AppUtil.buildRequestParams
        // is appended unchanged.
        configUrl = "appConfig?username=" + Uri.encode(UserInfo.userName) + AppUtil.buildRequestParams(mainAct);

        // Its listener does nothing, so anything done with this reply happens inside
        // RegionUrgentHandler.
        RegionUrgentHandler handler = new RegionUrgentHandler(mainAct);
        handler.listener = new ConfigCallback() {
            @Override
            public void onLoadComplete() {
            }
        };
        // Must come after the override is restored above, because getConfigUrl() is read at this
        // moment.
        HttpClient.get(UrlLauncher.getConfigUrl() + "region-server-urgent?os=android&username=" + Uri.encode(UserInfo.userName) + "&password=" + Uri.encode(UserInfo.password), handler);
    }

    /**
     * Returns the UTF-8 plaintext, or null in three cases: the key is not exactly 16 characters,
     * Base64 decoding or cipher setup throws, or doFinal rejects the data because of a wrong key
     * or bad padding.
     */
    public static String decryptConfig(String configStr, String configKey) {
        String rtn = null;
        try {
            // The length is counted in characters but the key is used as UTF-8 bytes, so a key
            // with non-ASCII characters passes this check yet fails in init; the outer catch
            // handles that.
            if(configKey.length() != 16){
                return rtn;
            }

            byte[] raw = configKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Base64.DEFAULT accepts input that contains line breaks.
            byte[] encrypted1 = Base64.decode(configStr, Base64.DEFAULT);
            // The inner try keeps decryption failures apart from setup failures. Both only log,
            // and the method still returns null.
            try {
                byte[] original = cipher.doFinal(encrypted1);
                rtn = new String(original, "utf-8");
            } catch (Exception e) {
                Log.e("HttpHelper-WlwxAppConf", e.getMessage());
                e.printStackTrace();
            }
        }catch(Exception e){
            Log.e("HttpHelper-WlwxAppConf", e.getMessage());
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Makes blocking HTTP calls, which is why retryRequest runs it on a worker thread. It tries
     * the first source, then the second when the first returns null or empty. It decrypts the body
     * into the new base override and sends the config request again with the same handler.
     */
    public static void fetchUrlFromNet(AppConfigHandler handler){
        try {
            String configUrl = "https://raw.githubusercontent.com/example-user/example-repo/master/server_jongalrglnbhosthj_china.json";
            String strUrl = AppUtil.httpGet(configUrl);
            Log.i("HttpHelper-WlwxAppConf", "getUrlFromNet:" + strUrl);

            if (strUrl== null || strUrl.length()<=0) {
                configUrl = "http://www.vpn-config.example/aboard_url";
                strUrl = AppUtil.httpGet(configUrl);
            }

            if (strUrl != null && strUrl.length() > 0) {
                // If decryption fails, strUrl becomes null and the override is cleared before the
                // request below.
                strUrl = decryptConfig(strUrl, "CONFIG_KEY_16CHR");
                Log.i("HttpHelper-WlwxAppConf", "getUrlFromNet" + strUrl);
                UrlLauncher.configUrlOverride = strUrl;

                // The reply comes back to this handler's onSuccess or onFailure. configIndex is
                // already past 3 by then, so another failure stops the retries.
                HttpClient.get(UrlLauncher.getConfigUrl() + handler.configUrl, handler);

            }
        }catch(Exception e){
            Log.e("HttpHelper-WlwxAppConf", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Compares ver, parsed as an integer, with the installed versionCode and shows the dialog only
     * when the installed version is older. For example, "120" against 118 shows it, and "120"
     * against 120 does nothing. A non-numeric ver throws NumberFormatException, which is caught
     * and logged, so no dialog appears.
     */
    public static void showUpdateDialog(final Activity activity, String ver){
        try {
            int releaseVer = Integer.parseInt(ver);
            int currentVer = 0;

            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVer =  pinfo.versionCode ;

            if (currentVer < releaseVer) {
                // An AlertDialog has to be built and shown on the UI thread, so the work is posted
                // there.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setIcon(R.drawable.round_icon);
                        alertDialogBuilder.setTitle(R.string.version_update);
                        alertDialogBuilder.setMessage(R.string.version_update_detail);

                        alertDialogBuilder.setPositiveButton(R.string.version_update_playstore,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int id) {
                                final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // The market: scheme opens a store app. When no app handles
                                    // it, ActivityNotFoundException sends the user to the web page
                                    // instead.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton(R.string.version_update_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int id) {
                                // This button ends the whole process, not just the dialog.
                                System.exit(0);
                            }
                        });
                        // Back presses and taps outside cannot dismiss the dialog, so the user has
                        // to pick one of the two buttons.
                        alertDialogBuilder.setCancelable(false);

                        AlertDialog updateDialog = alertDialogBuilder.create();
                        updateDialog.show();
                    }
                });
            }
        }catch(Exception e){
            Log.e("HttpHelper-WlwxAppConf", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends each entry of servers to SelectHistory.regions unless an entry with the same
     * regionCode is already there. It does nothing when either list is null. Entries already in
     * regions win: with regions {1,2} and servers {2,3}, regions becomes {1,2,3} and keeps its own
     * entry for 2.
     */
    public static void mergeServers(){
        if(SelectHistory.regions == null || servers == null)
            return ;

        boolean alreadyInList;

        // The size is read once, which is enough because servers is not changed inside the loop.
        for(int iServer = 0, serversCount = servers.size(); iServer < serversCount; iServer++){
            AppConfigHandler.Server server = AppConfigHandler.servers.get(iServer);

            alreadyInList = false;
            //检查是否已在列表中
            if(SelectHistory.regions!=null && SelectHistory.regions.size()>0){
                // Server does not override equals, so contains matches only the same object. The
                // regionCode loop below catches separate objects with the same code.
                if(SelectHistory.regions.contains(server))
                    alreadyInList = true;
                else for(Server existingServer : SelectHistory.regions){
                    if(existingServer.regionCode == server.regionCode){
                        alreadyInList = true;
                        break;
                    }
                }
            }
            //不在已有列表中，加入
            if(!alreadyInList)
                SelectHistory.regions.add(server);
        }
    }

    /**
     * Acts only when "result" is true, then reads the optional keys one after another. A
     * JSONException on any key aborts the rest: the remaining fields keep their old values and no
     * broadcast is sent. Examples are a missing "result" or "notice", or a value of the wrong
     * type.
     */
    public void applyConfig(JSONObject retObj){
        try {
            {
                Boolean result = retObj.getBoolean("result");
                if (result) {
                    // "notice" is required whenever result is true.
                    notice = retObj.getString("notice");

                    if (retObj.has("traffic_over")) {
                        boolean trafficOver = retObj.getBoolean("traffic_over");
                        Log.i("HttpHelper-WlwxAppConf", "traffic_over : " + trafficOver);
                    }

                    if (retObj.has("useWebPay")) {
                        boolean useWeb = retObj.getBoolean("useWebPay");
                    }

                    if (retObj.has("noticeUrl")) {
                        noticeUrl = retObj.getString("noticeUrl");
                    }

                    if (retObj.has("useLocalPay")) {
                        boolean useLocalPay = retObj.getBoolean("useLocalPay");
                    }

                    if (retObj.has("invitationCode")) {
                        String inviteCode = retObj.getString("invitationCode");
                    }

                    if (retObj.has("hasInvited")) {
                        hasInvited = retObj.getBoolean("hasInvited");
                    }

                    if (retObj.has("invitedCount")) {
                        int invitedCount = retObj.getInt("invitedCount");
                    }

                    if(retObj.has("payUrl")){
                        String strPayUrl = retObj.getString("payUrl");
                    }

                    // All three price keys are read once vip_1_m_price_f exists. parseFloat on a
                    // non-number throws NumberFormatException, which this method does not catch,
                    // so it propagates to onSuccess.
                    if(retObj.has("vip_1_m_price_f")){
                        Float fVipOnePrice = Float.parseFloat(retObj.getString("vip_1_m_price_f"));
                        Float fVipThreePrice = Float.parseFloat(retObj.getString("vip_3_m_price_f"));
                        Float fVipTwelvePrice = Float.parseFloat(retObj.getString("vip_12_m_price_f"));
                    }

                    if (retObj.has("priceUnit")) {
                        String strPriceUnit = retObj.getString("priceUnit");
                    }

                    if (retObj.has("mainurl")) {
                        String strMainUrl = retObj.getString("mainurl");
                    }

                    if (retObj.has("kefuUrl")) {
                        String kefuUrl = retObj.getString("kefuUrl");
                        supportUrl = kefuUrl;
                    }
                    if (retObj.has("shareUrl")) {
                        String shareUrl = retObj.getString("shareUrl");
                    }

                    //获取所有VPN地区信息 START

                    if (retObj.has("regions")) parseRegions(retObj.getJSONArray("regions"));
                    //获取所有VPN地区信息 END
                    //
                    //获取国内给更新 START
                    if (retObj.has("justChina")) {
                        boolean justChina = retObj.getBoolean("justChina");
                    }

                    if (retObj.has("chinaRegionCode")) {
                        int chinaRegionCode = retObj.getInt("chinaRegionCode");
                    }

                    if (retObj.has("defaultType")) {
                        int defaultType = retObj.getInt("defaultType");
                        // The local variable shadows the static field, so the field is written
                        // through the class name.
                        AppConfigHandler.defaultType = defaultType;

                    }
                    //获取国内给更新 END

                    //获取qq群号码 START
                    if (retObj.has("qqKey")) {
                        String qqKey = retObj.getString("qqKey");
                    }
                    //获取qq群号码 END

                    //检查版本更新
                    if (retObj.has("latestVersion")) {
                        String latestVersion = retObj.getString("latestVersion");
                        // Runs before the remaining keys are read and on every successful load, so
                        // the update dialog can come up again each time the config is fetched.
                        showUpdateDialog(activity, latestVersion);
                    }

                    if (retObj.has("cfgVersion")) {
                        // getDouble accepts a number or a numeric string, and the result is
                        // narrowed to float.
                        configVersion = (float)retObj.getDouble("cfgVersion");
                    }

                    if (retObj.has("freeServerQuickConnectPort")) {
                        freeQuickPort = retObj.getInt("freeServerQuickConnectPort");
                    }

                    if (retObj.has("vipServerQuickConnectPort")) {
                        vipQuickPort = retObj.getInt("vipServerQuickConnectPort");
                    }

                    if (retObj.has("freeServerQuickConnectPass")) {
                        freeQuickPass = retObj.getString("freeServerQuickConnectPass");
                    }

                    if (retObj.has("vipServerQuickConnectPass")) {
                        vipQuickPass = retObj.getString("vipServerQuickConnectPass");
                    }

                    if (retObj.has("quickConnectSSMethod")) {
                        quickConnectMethod = retObj.getString("quickConnectSSMethod");
                    }

                    // Reached only when every key before it parsed without a JSONException.
                    // LocalBroadcastManager delivers only to receivers in this app's process.
                    Intent intent = new Intent();
                    intent.setAction("com.paivpn.servers.changed");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list and replaces SelectHistory.regions only after every element has parsed.
     * Any exception is caught and logged, which leaves the previous regions in place and skips the
     * merge. Causes include a missing region_name, region_name_en, country or region_code, or an
     * element that is not an object.
     */
    public final void parseRegions(JSONArray arrRegions){
        try {
            ArrayList<Server> serversList = new ArrayList<Server>();

            for (int i = 0, iLen = arrRegions.length(); i < iLen; i++) {
                // An element that is not a JSONObject, including JSON null, fails this cast with
                // ClassCastException and aborts the whole parse.
                JSONObject r = (JSONObject) arrRegions.opt(i);
                Server newServer = new Server();
                newServer.nameZh = r.getString("region_name");
                newServer.nameEn = r.getString("region_name_en");
                newServer.country = r.getString("country");
                newServer.regionCode = r.getInt("region_code");
                // isNull is also true for a missing key, so ip is preferred, test_ip is used only
                // when ip is absent or null, and otherwise ip stays null.
                if (!r.isNull("ip"))
                    newServer.ip = r.getString("ip");
                else if (r.has("test_ip"))
                    newServer.ip = r.getString("test_ip");

                // A non-numeric status_code still makes getInt throw, which aborts the whole
                // parse.
                if (!r.isNull("status_code"))
                    r.getInt("status_code");

                // type can stay null here, while getPriority requires it to be non-null.
                if (!r.isNull("type"))
                    newServer.type = r.getString("type");

                serversList.add(newServer);
            }
            // This has to run before mergeServers, which appends into SelectHistory.regions and
            // returns early when it is null.
            SelectHistory.regions = serversList;
            // 与本地整合服务器列表
            mergeServers();

        }catch(Exception e){
            Log.e("HttpHelper-WlwxAppConf", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * configIndex is a static in UrlLauncher, shared by every handler and never reset here. From
     * 0, three failures produce three immediate retries with the index at 1, 2 and 3. The fourth
     * failure starts the one-time fetchUrlFromNet thread and moves the index to 4. Later failures
     * do nothing.
     */
    public void retryRequest(){

        // The index is raised before the retry, so getConfigUrl() is read after the change.
        if(UrlLauncher.configIndex < 3) {
            UrlLauncher.configIndex++;
            Log.w("HttpHelper-WlwxAppConf", "onFailure, do again");
            HttpClient.get(UrlLauncher.getConfigUrl() + configUrl, this);
        }else if (UrlLauncher.configIndex++ == 3) {
            // After three failed attempts the config URL is fetched from the net once.
            Thread thread = new Thread(new Runnable() {
                // Off the main thread because fetchUrlFromNet performs blocking network reads.
                public void run() {
                    try {
                        fetchUrlFromNet(AppConfigHandler.this);
                    }catch(Exception e){
                        Log.e("HttpHelper-WlwxAppConf", e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Called for failures whose body parsed as JSON. Both onFailure overrides clear loading and go
     * through retryRequest, so the counter advances the same way whatever the error body.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        loading = false;
        Log.w("HttpHelper-WlwxAppConf", " onFailure : " + (throwable != null ? throwable.getMessage() : ""));
        retryRequest();
    }

    /**
     * The order is: cache the encrypted raw JSON, save the working override, then apply. The
     * finally block notifies WlwxMain even when encryption or applyConfig throws.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject retObj) {

        try {

            {

                loading = false;
                configLoaded = true;

                //将配置数据保存到本地
                String sData = CryptoUtil.encrypt(retObj.toString());
                // Stores the full reply, encrypted, under the same name for both the preferences
                // file and the key.
                SharedPreferences preferencesSRs = activity.getSharedPreferences("saved_servers_v4", Context.MODE_PRIVATE);
                preferencesSRs.edit().putString("saved_servers_v4", sData).apply();

                // Only an override that has just worked is saved, so the next launch starts from
                // the base that last succeeded.
                if(UrlLauncher.configUrlOverride != null) {
                    SharedPreferences prefs = activity.getSharedPreferences("usrinfo", Context.MODE_PRIVATE);
                    prefs.edit().putString("last_url", UrlLauncher.configUrlOverride).apply();
                }

                applyConfig(retObj);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Only a WlwxMain activity gets the callback. Errors inside it are logged so that
                // they do not escape the response handler.
                if(activity instanceof  WlwxMain)
                {
                    ((WlwxMain)activity).onVpnRegionsLoaded();
                }

            } catch (Exception e) {
                Log.e("HttpHelper-WlwxAppConf", e.getMessage());
                e.printStackTrace();

            }
        }
    }

    /**
     * Called for failures whose body was not JSON. It retries the same way as the JSON variant.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String message, Throwable throwable) {
        loading = false;

        Log.w("HttpHelper-WlwxAppConf", " onFailure : Config.urlTryCount = " + UrlLauncher.configIndex);
        retryRequest();
    }
}
