/*
 * Shows the account tab and routes each tap to one action. The actions are opening a support URL,
 * showing a dialog (user info, login, register, password recovery or invite), sending feedback,
 * opening the store listing, or sharing a store link. onCreateView inflates the layout once,
 * registers this fragment as click listener on every action row and caches the view in rootView.
 * onClick then branches on the tapped view's id, and any exception inside it is caught and
 * printed, so a failed action leaves the screen as it was.
 */
package app.vpn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.AppConfigHandler;
import app.ui.dialogs.FindPasswordDialog;
import app.ui.dialogs.InviteCodeDialog;
import app.ui.dialogs.LoginDialog;
import app.ui.dialogs.RegisterDialog;
import app.ui.dialogs.UserInfoDialog;

public class AccountFragment extends WlwxFragment implements
                                                  View.OnClickListener {

    /**
     * Cached root view; when set, onCreateView returns it at once without inflating or registering
     * listeners again.
     */
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        View v = inflater.inflate(com.paivpn.ssandroid.R.layout.wlwx_tab_account, null);


        v.findViewById(com.paivpn.ssandroid.R.id.account_info).setOnClickListener(this);

        v.findViewById(com.paivpn.ssandroid.R.id.account_vip_login).setOnClickListener(this);
        v.findViewById(com.paivpn.ssandroid.R.id.account_vip_edit).setOnClickListener(this);

        v.findViewById(com.paivpn.ssandroid.R.id.account_vip_psd).setOnClickListener(this);

        v.findViewById(com.paivpn.ssandroid.R.id.account_other_rate).setOnClickListener(this);
        v.findViewById(com.paivpn.ssandroid.R.id.account_other_share).setOnClickListener(this);
        v.findViewById(com.paivpn.ssandroid.R.id.account_other_feedback).setOnClickListener(this);
        v.findViewById(com.paivpn.ssandroid.R.id.account_help_repair).setOnClickListener(this);

        v.findViewById(com.paivpn.ssandroid.R.id.account_vip_register).setOnClickListener(this);
        v.findViewById(com.paivpn.ssandroid.R.id.account_other_invite).setOnClickListener(this);
        // The invite row keeps its listener but is hidden with GONE, which also removes its space
        // from the layout, so its branch in onClick cannot be tapped while hidden.
        v.findViewById(com.paivpn.ssandroid.R.id.account_other_invite).setVisibility(View.GONE);

        rootView = v;

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The try wraps the whole switch, so an ActivityNotFoundException thrown by the web
        // fallback in the rate branch is printed here instead of ending the app.
        try {
            switch (v.getId()) {
                case com.paivpn.ssandroid.R.id.account_help_repair:
                    AppUtil.openUrl(getContext(), AppConfigHandler.supportUrl);
                    break;
                case com.paivpn.ssandroid.R.id.account_info:
                    new UserInfoDialog().show(getContext(), true);
                    break;
                case com.paivpn.ssandroid.R.id.account_other_rate:
                    // This opens the store listing through the market: scheme, or the web listing
                    // when no installed app handles that scheme.
                    Uri marketUri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // NEW_TASK lets startActivity launch from whatever Context getContext returns,
                    // not only from an Activity.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // The fallback reuses the same intent, flags included, and only swaps its
                        // data from the market: URI to the https store page.
                        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
                        getContext().startActivity(marketIntent);
                    }
                    break;
                case com.paivpn.ssandroid.R.id.account_other_invite:
                    new InviteCodeDialog().show(getActivity());
                    break;
                case com.paivpn.ssandroid.R.id.account_other_feedback:
                    AppUtil.sendFeedbackEmail(getActivity());
                    break;
                case com.paivpn.ssandroid.R.id.account_other_share:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    final String appPackageName = getContext().getPackageName();
                    // appName holds the store page URL built from the package name; the message
                    // body is share_text, a space, a newline, then that URL.
                    String appName = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(com.paivpn.ssandroid.R.string.share));
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getResources().getString(com.paivpn.ssandroid.R.string.share_text) + " \n" + appName);
                    sendIntent.putExtra(Intent.EXTRA_TITLE,
                            getResources().getString(com.paivpn.ssandroid.R.string.app_name));
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // createChooser shows an app picker titled with share_chose on every share,
                    // instead of sending straight to a remembered default app.
                    getContext().startActivity(Intent.createChooser(sendIntent,
                            getResources().getString(com.paivpn.ssandroid.R.string.share_chose)));
                    break;
                case com.paivpn.ssandroid.R.id.account_vip_login:
                    new LoginDialog().show(getContext());
                    break;
                case com.paivpn.ssandroid.R.id.account_vip_register:
                    new RegisterDialog().show(getContext());
                    break;
                case com.paivpn.ssandroid.R.id.account_vip_psd:
                    new FindPasswordDialog().show(getContext());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFragmentName() {
        return "WlwxAccountFragment";
    }
}
