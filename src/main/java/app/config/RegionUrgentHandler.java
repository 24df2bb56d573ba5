/*
 * Turns the server's urgent region list into the app's server list. When the reply body is a JSON
 * array, each element becomes an AppConfigHandler.Server, the finished list replaces
 * AppConfigHandler.servers, and then mergeServers is called. When a failure arrives with a JSON
 * object body, the same request is sent again with this handler as the target, and retryCount
 * limits how often. Every other reply shape is only logged after the library's default handling.
 */
package app.config;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.crypto.UserInfo;
import app.http.HttpClient;
import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionUrgentHandler extends JsonHttpResponseHandler {
    public ConfigCallback listener;
    /**
     * Survives retries because the same instance is passed back to HttpClient.get. Trace: the
     * first failure makes it 1 and the second makes it 2, so both re-request; the third makes it
     * 3, which stops, for three attempts in all.
     */
    public int retryCount = 0;
    public RegionUrgentHandler(Context context){
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Log.d("HttpHelper-RegionUrgent", "onFailure1");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        Log.d("HttpHelper-RegionUrgent", "onSuccess1");
        try {
            // The list is built in a local first, so a parse error part way through leaves
            // AppConfigHandler.servers unchanged; the catch below discards the error.
            ArrayList<AppConfigHandler.Server> tmp = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = (JSONObject) response.opt(i);

                AppConfigHandler.Server server = new AppConfigHandler.Server();
                // These four fields are required, and a missing one throws and drops the whole
                // reply, not just this element.
                server.nameZh = item.getString("region_name");
                server.nameEn = item.getString("region_name_en");
                server.country = item.getString("country");
                server.regionCode = item.getInt("id");
                // isNull is true both for an absent key and for JSON null, so test_ip is used only
                // when ip has no value; with neither key, server.ip stays at its default.
                if (!item.isNull("ip")) {
                    server.ip = item.getString("ip");
                } else if (item.has("test_ip")){
                    server.ip = item.getString("test_ip");
                }
                if (!item.isNull("status_code")) {
                    item.getInt("status_code");
                }
                if (!item.isNull("type")) {
                    server.type = item.getString("type");
                }
                tmp.add(server);
            }
            // ArrayList.clone is shallow: servers gets a new list that holds the same Server
            // objects.
            AppConfigHandler.servers = (ArrayList<AppConfigHandler.Server>) tmp.clone();
            // Runs after the assignment so the merge sees the new list.
            AppConfigHandler.mergeServers();

        } catch (Exception e) {
            // malformed responses are ignored
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Log.d("HttpHelper-RegionUrgent", "onFailure2");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Log.d("HttpHelper-RegionUrgent", "onFailure3");
        if (++retryCount < 3){
            // The URL is rebuilt from UserInfo at retry time, so it uses whatever credentials are
            // current then; Uri.encode escapes them for the query string.
            String url = UrlLauncher.getConfigUrl() + "region-server-urgent?os=android&username=" + Uri.encode(UserInfo.userName)
                    + "&password=" + Uri.encode(UserInfo.password);
            HttpClient.get(url, this);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Log.d("HttpHelper-RegionUrgent", "onSuccess2");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Log.d("HttpHelper-RegionUrgent", "onSuccess3");
    }
}
