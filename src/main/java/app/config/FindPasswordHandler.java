/*
 * Handles the JSON reply to a password-recovery mail request, passing "result" to the listener and
 * logging the server's "message".
 */
package app.config;

import android.content.Context;
import android.util.Log;

import app.vpn.UrlLauncher;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class FindPasswordHandler extends JsonHttpResponseHandler{
    public ResultCallback listener;
    public Context context;
    public String url;

    public FindPasswordHandler(Context context){
        this.context = context;

        // The base URL is fixed when the handler is built, and the path ends at "username=" with
        // no value.
        url = UrlLauncher.getConfigUrl() + "sendmail?username=";
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject retObj) {
        try {
            // The listener is called before "message" is read, so a missing message still reports
            // the result.
            boolean result = retObj.getBoolean("result");
            if(listener != null)
                listener.onResult(result);

            String message = retObj.getString("message");
            Log.i("WlwxFindPsd", message);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
