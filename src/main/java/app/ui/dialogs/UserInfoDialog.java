/*
 * Shows the stored account details from the static UserInfo, then refreshes them from the server.
 * show inflates the view, keeps its four TextViews in fields and fills them once from the current
 * values. After the dialog is shown, it starts a UserInfoHandler request with a UserInfoRefresher,
 * which calls fillUserInfo again on success. A logout button is offered only when isVip is true.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.vpn.AppUtil;
import app.config.UserInfoHandler;
import app.crypto.UserInfo;

import com.paivpn.ssandroid.R;

public class UserInfoDialog {

    public TextView nameView;
    public TextView emailView;
    public TextView groupView;
    public TextView timeView;

    public final void fillUserInfo(){
        // fillUserInfo can also be called from the refresher; until show has assigned the views it
        // does nothing. Only nameView is checked because show assigns all four views together.
        if(nameView == null) return;

        // A null or empty user name shows a fixed not-logged-in notice instead of the name.
        if(UserInfo.userName == null || "".equals(UserInfo.userName)){
            nameView.setText("未登录，请稍后 或重启应用");
        }else{
            nameView.setText(UserInfo.userName);
        }

        emailView.setText(UserInfo.email);
        groupView.setText(UserInfo.plan);
        // The expiration date is stored in GMT and converted to local time for display.
        timeView.setText(AppUtil.convertGmtToLocal(UserInfo.expirationDate));
    }

    public void show(final Context context, boolean isVip) {
        View view = LayoutInflater.from(context).inflate(R.layout.wlwx_user_info, null);
        nameView = (TextView) view.findViewById(R.id.userinfo_name);
        emailView = (TextView) view.findViewById(R.id.userinfo_email);
        groupView = (TextView) view.findViewById(R.id.userinfo_group);
        timeView = (TextView) view.findViewById(R.id.userinfo_time);

        fillUserInfo();

        final boolean isLoginStatus = isVip;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(view);
        builder.setTitle(R.string.user_info);
        if (isLoginStatus) {
            builder.setNeutralButton(R.string.logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The steps run in order: clear the login, start a user-info request, open
                        // a fresh LoginDialog, then show a toast. An exception stops the remaining
                        // steps, but the dismiss below runs either way.
                        UserInfo.logout(context);
                        new UserInfoHandler(context).requestUserInfo(null);
                        new LoginDialog().show(context);
                        Toast.makeText(context, R.string.toast_logout, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
        }
        builder.setPositiveButton(R.string.user_info_copy, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(UserInfo.userName);
                    Toast.makeText(context, R.string.toast_copy_name,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
       AlertDialog dialog = builder.create();
        // Unlike the other dialogs here, touching outside closes this one.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        UserInfoHandler userInfoHandler = new UserInfoHandler(context);
        // The request starts after show has filled the views, so a successful result overwrites
        // them with the updated values.
        userInfoHandler.requestUserInfo(new UserInfoRefresher(this));
    }
}
