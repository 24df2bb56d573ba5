/*
 * Shows a login dialog with email and password fields and three buttons. Cancel just closes it.
 * Register closes it and opens a RegisterDialog on the same context. Login checks both fields,
 * sends them as encoded query values to WlwxLoginHandler's loginUrl, and waits for the handler's
 * callback. On success the callback copies the credentials into the static UserInfo, starts a
 * user-info request, shows a toast and closes the dialog; on failure it only shows a toast and the
 * dialog stays open.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.vpn.AppUtil;
import app.config.ResultCallback;
import app.config.UserInfoHandler;
import app.config.WlwxLoginHandler;
import app.crypto.UserInfo;
import app.http.HttpClient;

import com.paivpn.ssandroid.R;

public class LoginDialog {


    /**
     * The inputs are fields because both the button listener and the login callback read them
     * after show has returned.
     */
    public EditText emailInput;
    public EditText passwordInput;

    public void show(final Context context) {
        View leiji = LayoutInflater.from(context).inflate(R.layout.wlwx_login, null);
        emailInput = (EditText) leiji.findViewById(R.id.login_email);
        passwordInput = (EditText) leiji.findViewById(R.id.login_psd);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.login);
        builder.setView(leiji);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.setShowingAndDismiss(dialog);
            }
        });
        builder.setNeutralButton(R.string.account_vip_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.setShowingAndDismiss(dialog);
                new RegisterDialog().show(context);
            }
        });
        builder.setPositiveButton(R.string.account_vip_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AppUtil.forceDialogHidden(dialog);
                // Each empty field returns early with its own toast. Email is checked first, so
                // when both fields are empty only toast_email appears.
                if (emailInput.getText().length() <= 0) {
                    Toast.makeText(context, R.string.toast_email,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText().length() <= 0) {
                    Toast.makeText(context, R.string.toast_psd,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                WlwxLoginHandler loginHandler = new WlwxLoginHandler(context);
                ResultCallback listener = new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // The credentials are read from the inputs again when the callback
                            // runs, not from the email and password locals used for the request,
                            // so UserInfo receives whatever the fields hold at that moment.
                            UserInfo.userName = emailInput.getText().toString();
                            UserInfo.password = passwordInput.getText().toString();
                            UserInfoHandler userInfoHandler = new UserInfoHandler(context);
                            // A null callback is passed, so nothing here reacts to the user-info
                            // result.
                            userInfoHandler.requestUserInfo(null);
                            Toast.makeText(context, R.string.toast_login_succss,
                                    Toast.LENGTH_SHORT).show();
                            AppUtil.setShowingAndDismiss(dialog);
                        } else {
                            Toast.makeText(context, R.string.toast_login_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStatus(int code) {

                    }
                };
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                loginHandler.callback = listener;
                HttpClient.get(loginHandler.loginUrl + Uri.encode(email) + "&password=" + Uri.encode(password)
                        + AppUtil.buildRequestParams(loginHandler.context), loginHandler);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
