/*
 * Shows a registration dialog with email, password and confirm fields. Register validates the
 * fields and sends a GET to RegisterHandler.registerUrl carrying the username, password and email.
 * The username and the email are both taken from the email field. On success the dialog closes, an
 * UpdateViewTask is posted to the home fragment's activity when WlwxMain.homeFragment is set, and
 * a toast is shown. On failure only a toast is shown.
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

import app.vpn.UpdateViewTask;
import app.vpn.HomeFragment;
import app.vpn.AppUtil;
import app.config.RegisterHandler;
import app.config.ResultCallback;
import app.http.HttpClient;

import com.paivpn.ssandroid.R;
import com.dratavik.WlwxMain;

public class RegisterDialog {


    /**
     * The inputs are fields so the register listener can read them once show has returned.
     */
    public EditText emailInput;
    public EditText passwordInput;
    public EditText confirmInput;

    public void show(final Context context) {
        View register = LayoutInflater.from(context).inflate(R.layout.wlwx_register, null);
        emailInput = (EditText) register.findViewById(R.id.register_email);
        passwordInput = (EditText) register.findViewById(R.id.register_psd);
        confirmInput = (EditText) register.findViewById(R.id.register_psd_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(register);
        builder.setTitle(R.string.register);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.setShowingAndDismiss(dialog);
            }
        });
        builder.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AppUtil.forceDialogHidden(dialog);
                // Both a null text and an empty text count as missing. The checks run in order
                // (email, then password, then match), and the first one that fails returns with
                // its own toast.
                if (emailInput.getText() == null || emailInput.getText().length() <= 0) {
                    Toast.makeText(context, R.string.toast_email,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText() == null || passwordInput.getText().length() <= 0) {
                    Toast.makeText(context, R.string.toast_psd,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The strings must match exactly. An empty confirm field always fails here,
                // because the password has already been shown to be non-empty.
                if (!passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
                    Toast.makeText(context, R.string.toast_register_psd,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                RegisterHandler registerHandler = new RegisterHandler(context);
                // The username and the email below both come from emailInput, so the request
                // always sends the same value for both.
                String username = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                String email = emailInput.getText().toString();
                ResultCallback listener = new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            AppUtil.setShowingAndDismiss(dialog);
                            // homeFragment is null when no home screen is registered. The try also
                            // catches a failure when getActivity returns null for a fragment that
                            // is no longer attached, and the success toast is still shown
                            // afterwards.
                            HomeFragment homeFragment = WlwxMain.homeFragment;
                            try {
                                if (homeFragment != null) {
                                    // runOnUiThread runs UpdateViewTask on the activity's main
                                    // thread; it runs at once if the caller is already on that
                                    // thread, otherwise it is queued.
                                    homeFragment.getActivity().runOnUiThread(new UpdateViewTask());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(context, R.string.toast_register_succss,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.toast_register_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStatus(int code) {

                    }
                };
                registerHandler.callback = listener;
                HttpClient.get(registerHandler.registerUrl + Uri.encode(username) + "&password=" + Uri.encode(password)
                        + "&email=" + Uri.encode(email) + AppUtil.buildRequestParams(registerHandler.context), registerHandler);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
