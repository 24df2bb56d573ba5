/*
 * Handles the reply to a sign request by reading the result flag and, when it is true, the "code"
 * field, then logging the whole body; parse errors are printed, and no state outside the handler
 * changes.
 */
package app.config;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            boolean result = response.getBoolean("result");
            if (result) {
                try {
                    int pointsObtained = response.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.i("HttpHelper-WlwxSign", response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
