/*
 * Runs the register-then-login sequence. The constructor loads UserInfo and, if the user is not
 * registered, sends a register request whose RegisterHandler calls back into this object's
 * onResult, which then calls login. login sends the stored credentials, guarded by the static
 * flags loggingIn and loggedIn, which all instances share and which RegisterHandler also sets. So
 * only one login runs at a time, and none is sent after success. The login reply updates loggedIn
 * and reports to the callback passed to login.
 */
package app.config;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.crypto.UserInfo;
import app.http.HttpClient;
import app.vpn.AppUtil;
import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.paivpn.ssandroid.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class WlwxLoginHandler extends JsonHttpResponseHandler implements ResultCallback {
    public Context context;
    public String loginUrl = UrlLauncher.getConfigUrl() + "login?username=";
    /**
     * Set true by RegisterHandler after registering and set from the server result in onSuccess;
     * while it is true, login returns without a request.
     */
    public static boolean loggedIn;
    public static boolean loggingIn;
    public ResultCallback callback;
    public WlwxLoginHandler(Context context) {
        // Every new handler resets this shared flag to false.
        loggingIn = false;
        this.context = context;
        UserInfo.load(context);
        if (!UserInfo.registered) {
            // not registered yet: register first, login follows in onResult
            RegisterHandler registerHandler = new RegisterHandler(this.context);
            registerHandler.callback = this;
            // Registration uses the device UUID and device password rather than UserInfo;
            // RegisterHandler later stores the credentials the server returns.
            String userName = AppUtil.getOrCreateUuid(registerHandler.context);
            String password = AppUtil.getOrCreateDevicePassword(registerHandler.context);
            String url = registerHandler.registerUrl + userName
                    + "&password=" + password
                    + "&type=default"
                    + AppUtil.buildRequestParams(registerHandler.context);
            HttpClient.get(url, registerHandler);
        }
    }

    public void login(ResultCallback callback) {
        // Stored even when the method returns early, so a later onResult from registration reports
        // to this callback.
        this.callback = callback;
        // While unregistered nothing is sent; the pending registration calls login again through
        // onResult.
        if (!UserInfo.registered)
            return;
        // A repeat call during a request only shows a toast. After success the call returns
        // silently and the callback gets no answer.
        if (loggingIn || loggedIn) {
            if (loggingIn) {
                Toast.makeText(context, R.string.toast_logining, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        loggingIn = true;
        String url = loginUrl + Uri.encode(UserInfo.userName)
                + "&password=" + Uri.encode(UserInfo.password)
                + AppUtil.buildRequestParams(context);
        HttpClient.get(url, this);
    }

    @Override
    public void onResult(boolean result) {
        Log.i("HttpHelper-WlwxLogin", "onResult" + result);
        // Trace after registering: RegisterHandler set loggedIn true before calling here, so the
        // callback gets true and the login call below returns at once on the loggedIn check.
        if (result) {
            if (callback != null) {
                callback.onResult(loggedIn);
            }
            login(callback);
        }
    }

    @Override
    public void onStatus(int status) {
        Log.i("HttpHelper-WlwxLogin", "onReturnCode" + status);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.i("HttpHelper-WlwxLogin", "onFailure " + statusCode);
        Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_LONG).show();
        // Clearing the flag lets the next login call send again; loggedIn keeps its value.
        loggingIn = false;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.i("HttpHelper-WlwxLogin", "onSuccess " + statusCode);
        try {
            // Assigned before the callback runs, so a false result also clears a true loggedIn.
            loggedIn = response.getBoolean("result");
            if (callback != null) {
                if (loggedIn) {
                    callback.onResult(loggedIn);
                }else if (response.has("code")) {
                    // With a "code", the status goes to the callback, UserInfo.logout is called,
                    // and the server message is shown in a toast, but onResult is not called.
                    int code = response.getInt("code");
                    callback.onStatus(code);
                    UserInfo.logout(context);
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                }else {
                    callback.onResult(loggedIn);

                }
            }
            Log.i("HttpHelper-WlwxLogin", response.getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so that a parse error still clears the flag and a later login can try
            // again.
            loggingIn = false;
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.i("HttpHelper-WlwxLogin", "onFailure2 " + statusCode);
        Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_LONG).show();
        // Same reset as the string failure path, for a failure with a JSON object body.
        loggingIn = false;
    }
}
