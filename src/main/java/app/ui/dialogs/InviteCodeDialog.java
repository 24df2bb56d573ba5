/*
 * Shows a dialog for entering an invite code and sends that code to the config server's
 * checkInviteCode endpoint along with the current UserInfo.userName. On success it starts a fresh
 * user-info request and then closes itself. On failure nothing visible happens and the dialog is
 * not closed. The request goes through a MessageHandler whose listener and context are set before
 * HttpClient.get is called.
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
import app.vpn.UrlLauncher;
import app.config.AppConfigHandler;
import app.config.MessageHandler;
import app.config.ResultCallback;
import app.config.UserInfoHandler;
import app.crypto.UserInfo;
import app.http.HttpClient;

import com.paivpn.ssandroid.R;

public class InviteCodeDialog {


    /**
     * Read later by the confirm listener, after show has returned, so it is kept as a field.
     */
    public EditText inviteCodeInput;

    public void show(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wlwx_invite_input, null);
        inviteCodeInput = (EditText) view.findViewById(R.id.input_invite_code);
        final boolean hasInveted = AppConfigHandler.hasInvited;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setIcon(R.drawable.round_icon);
        builder.setTitle(R.string.account_invite_title);
        builder.setView(view);
        // The branch is empty, so a cancel button is added only while AppConfigHandler.hasInvited
        // is false; once it is true, confirm is the only button.
        if (AppConfigHandler.hasInvited) {
        }else {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.setShowingAndDismiss(dialog);
                }
            });
        }
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AppUtil.forceDialogHidden(dialog);
                // An empty code shows toast_input_null and sends nothing.
                if (inviteCodeInput.getText().length() > 0) {
                    MessageHandler socialFeedbackHandler = new MessageHandler();
                    socialFeedbackHandler.listener = new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                // The try also covers the dismiss below, so if creating or
                                // starting the user-info request throws, the trace is printed and
                                // the dialog stays open.
                                try {
                                    UserInfoHandler userInfoHandler = new UserInfoHandler(context);
                                    // Both callback methods are empty, so the user-info result is
                                    // never awaited or checked here; the dialog closes as soon as
                                    // the request has been started.
                                    userInfoHandler.requestUserInfo(new ResultCallback() {
                                        @Override
                                        public void onStatus(int code) {
                                        }

                                        @Override
                                        public void onResult(boolean isSuccess) {
                                        }
                                    });
                                    AppUtil.setShowingAndDismiss(dialog);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onStatus(int code) {

                        }
                    };
                    // MessageHandler is built with no arguments, so its context is set by hand
                    // before the request is sent.
                    socialFeedbackHandler.context = context;
                    // Both values are encoded. For example, user "a b" and code "X1" give
                    // "checkInviteCode?username=a%20b&inviteCode=X1" followed by the shared
                    // request parameters.
                    String url = UrlLauncher.getConfigUrl() + "checkInviteCode?username=" +Uri.encode(UserInfo.userName) +"&inviteCode=" +Uri.encode(inviteCodeInput.getText().toString()) +AppUtil.buildRequestParams(context);
                    HttpClient.get(url, socialFeedbackHandler);
                }else{
                    Toast.makeText(context, R.string.toast_input_null,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
       AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
