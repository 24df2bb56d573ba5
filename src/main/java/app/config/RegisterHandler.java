/*
 * Handles the reply to a registration request. When "result" is true, the returned account fields
 * are copied into the static UserInfo, the user is marked registered and logged in, the state is
 * saved, and the callback is told. When "result" is false, the server's message is shown in a
 * toast. Transport failures and unreadable bodies show a fixed failure toast. WlwxLoginHandler
 * builds the request from registerUrl and sets itself as the callback, so a login follows a
 * successful registration.
 */
package app.config;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.crypto.UserInfo;
import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.paivpn.ssandroid.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RegisterHandler extends JsonHttpResponseHandler{
    public Context context;
    /**
     * Ends in "username=", so the caller appends the name and the remaining parameters; it is
     * computed once, when the handler is created.
     */
    public String registerUrl = UrlLauncher.getConfigUrl() + "register?username=";
    public ResultCallback callback;
    public RegisterHandler(Context context) {
        this.context = context;
        // Loads the saved account state before any reply overwrites fields of it.
        UserInfo.load(context);

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(context, R.string.toast_register_fail, Toast.LENGTH_LONG).show();
        Log.i("HttpHelper", "WlwxRegister onFailure: " + responseString);
    }

    @Override
    public void onSuccess( int statusCode, Header[] headers, JSONObject response) {
        try {
            // A missing "result" throws into the catch, which shows the failure toast.
            boolean result = response.getBoolean("result");
            if (result) {
                // If a later field is missing, the fields read before it stay changed in memory,
                // but the flags and the save below are skipped.
                UserInfo.password = response.getString("password");
                UserInfo.email = response.getString("email");
                UserInfo.userName = response.getString("username");
                UserInfo.expirationDate = response.getString("expirationdate");
                int score = response.getInt("score");
                UserInfo.plan = response.getString("groupname");
                Log.i("HttpHelper", "WlwxRegister email : " + UserInfo.email + " name : " + UserInfo.userName);
                // marked only once every field has been read
                WlwxLoginHandler.loggedIn = true;
                UserInfo.registered = true;
                // Saved after the flags are set, so the stored state includes them.
                UserInfo.save(context);
                Log.i("HttpHelper", "WlwxRegister email : " + UserInfo.email + " name : " + UserInfo.userName);
                if (callback != null) {
                    // WlwxLoginHandler uses this true result to go on to login.
                    callback.onResult(result);
                }
            }else  {
                Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
            }
            Log.i("HttpHelper", "WlwxRegister : " + response.getString("message"));

        } catch (Exception e) {
            Toast.makeText(context, R.string.toast_register_fail, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Toast.makeText(context, R.string.toast_register_fail, Toast.LENGTH_LONG).show();
        Log.i("HttpHelper", "WlwxRegister onFailure statusCode: " + statusCode);
    }
}
