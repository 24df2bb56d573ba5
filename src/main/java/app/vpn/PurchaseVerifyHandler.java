/*
 * Handles the JSON reply of the server purchase check. A failed request shows a centered toast
 * with the error body. A reply with result true copies the account fields into the static
 * UserInfo, saves it, confirms with a toast and broadcasts com.paivpn.userinfo.changed locally.
 * Result false shows a verification-failed toast. Strings and contexts come from the fragment, so
 * it must still be attached when the reply arrives.
 */
package app.vpn;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.crypto.UserInfo;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.paivpn.ssandroid.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PurchaseVerifyHandler extends JsonHttpResponseHandler {

    public final BuyFragment activity;

    public PurchaseVerifyHandler(BuyFragment activity)
    {
        super();
        this.activity=activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        String text = activity.getString(R.string.buy_fail);
        // String.valueOf turns a missing error body into the text null, so the toast still shows.
        Toast toast = Toast.makeText(activity.getContext(), text+String.valueOf(errorResponse), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // getBoolean throws when result is absent or not a boolean, and control then goes to
            // the outer catch below.
            boolean result = response.getBoolean("result");
            Log.d(activity.logTag, "verifyPurchaseOnServer,result = "+result);
            if(result) {
                // If any required key from here on is missing (groupname, vipaccount, the chosen
                // password pair, email, expirationdate, score), control jumps to the inner catch,
                // which only prints the trace. UserInfo fields already set stay changed in memory,
                // but nothing is saved, shown or broadcast.
                try {
                    String groupname = response.getString("groupname");
                    UserInfo.plan = groupname;
                    if (groupname == null) {
                        UserInfo.plan = "";
                    }
                    UserInfo.userCode = response.getString("vipaccount");
                    // VIP accounts use vipaccount as the user name, with vip_password. For
                    // example, groupname vip_year with vipaccount A7 gives userName A7. Any other
                    // plan, or an empty vipaccount, uses the username and password keys.
                    if (UserInfo.plan.contains("vip") && UserInfo.userCode != null && !UserInfo.userCode.equals("")) {
                        UserInfo.password = response.getString("vip_password");
                        UserInfo.userName = UserInfo.userCode;
                    } else {
                        UserInfo.password = response.getString("password");
                        UserInfo.userName = response.getString("username");
                    }

                    UserInfo.email = response.getString("email");
                    // registered is only ever set to true here, so an earlier true value is kept
                    // even when both checks fail.
                    if (UserInfo.email != null && UserInfo.email.length() > 1) {
                        UserInfo.registered = true;
                    } else if (UserInfo.userCode != null && !UserInfo.userCode.equals("")) {
                        UserInfo.registered = true;
                    }

                    UserInfo.expirationDate = response.getString("expirationdate");
                    int score = response.getInt("score");
                    boolean registered = UserInfo.registered;
                    Log.d(activity.logTag, "verifyPurchaseOnServer,expirationdate = " + UserInfo.expirationDate);

                    // signed, rate and rateEnable are optional. Each is read only when present and
                    // not JSON null; otherwise the old planRank and counter values stay.
                    if (!response.isNull("signed")) {
                        boolean signed = response.getBoolean("signed");
                    }
                    if (!response.isNull("rate")) {
                        UserInfo.planRank =  response.getInt("rate");
                    }
                    if (!response.isNull("rateEnable")) {
                        UserInfo.counter =  response.getInt("rateEnable");
                    }
                    UserInfo.save(activity.getActivity());
                    String buy_app_success = activity.getString(R.string.toast_buy_success);
                    Toast toast = Toast.makeText(activity.getContext(), buy_app_success, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    Intent intent = new Intent();
                    intent.setAction("com.paivpn.userinfo.changed");
                    LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(activity.getActivity().getApplicationContext());
                    lbm.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                String value = activity.getString(R.string.buy_verify_fail);
                Toast toast = Toast.makeText(activity.getContext(), value, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            Log.i(activity.logTag,response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when result is missing or malformed. UserInfo is saved as it stands, and the
            // exception message is appended to the toast.
            String text = activity.getString(R.string.buy_verify_exception);
            UserInfo.save(activity.getActivity());
            Toast toast = Toast.makeText(activity.getContext(), text+e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }

    }
}
