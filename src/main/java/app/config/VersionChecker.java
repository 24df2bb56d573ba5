/*
 * Asks the server for the latestVersion and cfgVersion parameter values and handles both reply
 * shapes: a JSON array of key/value items, or a single object that holds both fields. cfgVersion
 * goes to WlwxMain.maybeFetchConfig when the activity is a WlwxMain, and latestVersion goes to
 * AppConfigHandler.showUpdateDialog. A failure with a JSON object body calls requestVersion again
 * with this same handler, and retryCount limits the attempts. The other failure shapes are only
 * logged.
 */
package app.config;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import app.crypto.UserInfo;
import app.http.HttpClient;
import app.vpn.AppUtil;
import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dratavik.WlwxMain;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionChecker extends JsonHttpResponseHandler {
    /**
     * Counts failures across retries on this instance. Trace: the first and second failures
     * (counts 1 and 2) re-request, and the third (count 3) stops.
     */
    public int retryCount;
    public Activity activity;
    public VersionChecker(Activity activity) {
        this.retryCount = 0;
        this.activity = activity;
    }

    public void requestVersion(){
        Log.i("HttpHelper-CheckVersion", "WlwxOnlineValues getVersionFromWWW");
        // Credentials are read from UserInfo at call time. The keys parameter names the two values
        // the success handlers look for.
        HttpClient.get(UrlLauncher.getConfigUrl() + "param-values?os=android&username=" + Uri.encode(UserInfo.userName)
                + "&password=" + Uri.encode(UserInfo.password) + AppUtil.buildRequestParams(activity) + "&keys=latestVersion,cfgVersion", this);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onFailure  ");
        // Each retry sends the request again with the credentials current at that time.
        if (++retryCount < 3){
            requestVersion();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onSuccess1  ");
        int len = response.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject item = response.getJSONObject(i);
                // Items without a "key" are skipped silently.
                if (item.has("key")) {
                    String key = item.getString("key");
                    if (key.equals("cfgVersion")) {
                        // getDouble accepts a JSON number or a numeric string, and the value is
                        // narrowed to float.
                        float version = (float) item.getDouble("value");
                        Activity activity = this.activity;
                        // Activities other than WlwxMain skip the config fetch but still get the
                        // update dialog for latestVersion.
                        if (activity instanceof WlwxMain) {
                            ((WlwxMain) activity).maybeFetchConfig(version);
                        }
                    }else if (key.equals("latestVersion")) {
                        String version = item.getString("value");
                        AppConfigHandler.showUpdateDialog(activity, version);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The first item that fails stops the loop; items handled before it have already
                // taken effect.
                return;
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onFailure2  ");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onFailure3  ");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onSuccess2 ");
        try {
            // The fields are acted on only when "result" is true, and each one is optional through
            // the has checks.
            boolean result = response.getBoolean("result");
            if (result) {
                String version;
                if (response.has("cfgVersion")) {
                    float cfgVersion = (float) response.getDouble("cfgVersion");
                    Activity activity = this.activity;
                    if (activity instanceof WlwxMain) {
                        ((WlwxMain) activity).maybeFetchConfig(cfgVersion);
                    }
                }
                if (response.has("latestVersion")) {
                    version = response.getString("latestVersion");
                    Log.d("HttpHelper-CheckVersion", "WlwxOnlineValues onSuccess version = " + version);
                    // Receives the raw version string as sent by the server.
                    AppConfigHandler.showUpdateDialog(this.activity, version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
