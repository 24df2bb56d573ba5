/*
 * Shows a modal dialog that takes an email address and asks the server to start password recovery
 * for it. The confirm button checks that the field is not empty, then builds a GET URL from the
 * handler's url, the encoded email and the shared request parameters, and passes it to HttpClient
 * together with a FindPasswordHandler. That handler's listener closes the dialog only when the
 * result is a success; a failure just shows a toast.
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
import app.config.FindPasswordHandler;
import app.config.ResultCallback;
import app.http.HttpClient;

import com.paivpn.ssandroid.R;

public class FindPasswordDialog {


    /**
     * Kept as a field because the confirm listener runs after show has returned and must still
     * read the typed email; each call to show replaces it with the field of the newly inflated
     * view.
     */
    public EditText emailInput;

    public void show(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wlwx_find_psd, null);
        emailInput = (EditText) view.findViewById(R.id.find_psd_email);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.find_psd);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.setShowingAndDismiss(dialog);
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AppUtil.forceDialogHidden(dialog);
                // An empty field stops here with a toast, and no request is sent.
                if (emailInput.getText().length() <= 0) {
                    Toast.makeText(context, R.string.toast_email,
                            Toast.LENGTH_SHORT).show();
                } else {
                    FindPasswordHandler findPasswordHandler = new FindPasswordHandler(context);
                    String email = emailInput.getText().toString();
                    ResultCallback listener = new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                AppUtil.setShowingAndDismiss(dialog);
                                Toast.makeText(context, R.string.toast_find_psd_success,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, R.string.toast_find_psd_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStatus(int code) {

                        }
                    };
                    findPasswordHandler.listener = listener;
                    HttpClient.get(findPasswordHandler.url + Uri.encode(email)
                            + AppUtil.buildRequestParams(findPasswordHandler.context), findPasswordHandler);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it, so the user must leave through one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
