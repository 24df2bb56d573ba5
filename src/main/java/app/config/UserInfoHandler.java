/*
 * Fetches the account details and copies them into the static UserInfo. requestUserInfo builds the
 * query from the stored credentials, or from device-generated ones when those are empty, and sends
 * it with this handler as the target. onSuccess picks VIP or normal credentials, sets the
 * registered flag, saves, and then reports the result. The report goes to the callback given to
 * requestUserInfo if there is one; otherwise the home fragment of WlwxMain is refreshed on the UI
 * thread.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.crypto.UserInfo;
import app.http.HttpClient;
import app.vpn.AppUtil;
import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dratavik.WlwxMain;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UserInfoHandler extends JsonHttpResponseHandler {
    public Context context;
    /**
     * Ends in "username=", so requestUserInfo appends the encoded name and then the password
     * parameter.
     */
    public String userInfoUrl = UrlLauncher.getConfigUrl() + "userinfo?username=";
    public ResultCallback callback;
    public String rateRewardUrl = UrlLauncher.getConfigUrl() + "rate-reward?username=";
    public UserInfoHandler(Context context) {
        this.context = context;
        // Loads the saved state so requestUserInfo can read the stored user name and password.
        UserInfo.load(context);
    }
    public void requestUserInfo(ResultCallback callback) {
        // Kept on the instance, so a later call replaces it and the reply reports to the most
        // recent callback.
        this.callback = callback;
        String userName = UserInfo.userName;
        // Null and empty are treated alike, and both fall back to the device UUID.
        if (userName == null || userName.isEmpty()){
            userName = AppUtil.getOrCreateUuid(this.context);
        }
        String password = UserInfo.password;
        if (password == null || password.isEmpty())
            password = AppUtil.getOrCreateDevicePassword(this.context);
        String url = userInfoUrl + Uri.encode(userName)
                + "&password=" + Uri.encode(password);
        HttpClient.get(url, this);
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            boolean result = response.getBoolean("result");
            if (result) {
                try {
                    UserInfo.plan = response.getString("groupname");
                    if (UserInfo.plan == null) {
                        UserInfo.plan = "";
                    }
                    UserInfo.userCode = response.getString("vipaccount");
                    // VIP accounts log in with their own credentials
                    if (UserInfo.plan.contains("vip") && UserInfo.userCode != null && !UserInfo.userCode.equals("")) {
                        UserInfo.password = response.getString("vip_password");
                        UserInfo.userName = UserInfo.userCode;
                    }else {
                        UserInfo.password = response.getString("password");
                        UserInfo.userName = response.getString("username");
                    }
                    UserInfo.email = response.getString("email");
                    // Either an email longer than one character or a non-empty VIP account marks
                    // the user registered; nothing here ever clears the flag.
                    if (UserInfo.email != null && UserInfo.email.length() > 1 ){
                        UserInfo.registered = true;
                    }else if (UserInfo.userCode != null && !UserInfo.userCode.equals("")) {
                        UserInfo.registered = true;
                    }
                    UserInfo.expirationDate = response.getString("expirationdate");
                    int score = response.getInt("score");
                    if (!response.isNull("signed")) {
                        response.getBoolean("signed");
                    }
                    // "rate" and "rateEnable" are optional, so the stored values change only when
                    // the server sends them.
                    if (!response.isNull("rate")) {
                        UserInfo.planRank = response.getInt("rate");
                    }
                    if (!response.isNull("rateEnable")) {
                        UserInfo.counter = response.getInt("rateEnable");
                    }
                    // Reached only after every required field has been read.
                    UserInfo.save(context);
                } catch (Exception e) {
                    // an answer that lacks a field is not saved, and not reported as success
                    result = false;
                    e.printStackTrace();
                }
            }

            Log.i("HttpHelper-WlwxUser", "WlwxUser onSuccess：" + result);
            // A callback takes precedence, so the home view is refreshed only when none was given.
            if (callback != null) {
                callback.onResult(result);
            }else if (context != null && WlwxMain.homeFragment != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WlwxMain.homeFragment.updateView();
                    }
                });
            }
        } catch (Exception e) {
            // Covers a missing "result" and a failed Activity cast; the callback is then never
            // called.
            e.printStackTrace();
        }


    }
}
