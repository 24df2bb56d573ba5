/*
 * Shows the server's "message" as a short toast and passes "result" to the listener.
 */
package app.config;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler extends JsonHttpResponseHandler{

    public ResultCallback listener;
    public Context context;

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject retObj){
        try{
            // Both keys are required: a missing one throws a JSONException, so no toast appears
            // and no callback is made. context has no constructor and must be set before the reply
            // arrives.
            Boolean result = retObj.getBoolean("result");
            String message = retObj.getString("message");
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if(listener != null)
                listener.onResult(result);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
