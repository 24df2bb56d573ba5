/*
 * Robolectric tests of the account tab against the local ConfigServer that AppHost starts. They
 * cover first-start device registration, the plan line, login, register, password recovery, the
 * account dialog with logout, and invite codes. Each test launches the main activity fresh, then
 * drives dialogs through the fragment's onClick and button presses. It checks toasts, UserInfo
 * fields, saved preferences and the server's account records. Server replies arrive
 * asynchronously, so steps that wait on them use idleUntil.
 */
package app.config;

import static com.dratavik.AppHost.dialog;
import static com.dratavik.AppHost.idleUntil;
import static com.dratavik.AppHost.press;
import static com.dratavik.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import app.crypto.UserInfo;
import app.vpn.AccountFragment;
import app.vpn.AppUtil;
import app.vpn.HomeFragment;

import com.dratavik.AppHost;
import com.dratavik.WlwxMain;
import com.paivpn.ssandroid.R;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    AppHost host;
    WlwxMain main;
    AccountFragment account;

    @Before
    public void start() throws Exception {
        // A fresh host and server for every test; the After method stops them.
        host = AppHost.start();
        main = host.launchMain().get();
        // Relies on the main activity having added the account fragment by the time get returns.
        account = (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("f2");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    void open(int row) {
        // Calls the click handler directly with the row's view, which skips touch dispatch.
        account.onClick(account.getView().findViewById(row));
    }

    void type(int field, String text) {
        ((EditText) dialog().findViewById(field)).setText(text);
    }

    void confirmAndWait(String expectedToast) throws Exception {
        // Resetting first means a toast left over from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        press(DialogInterface.BUTTON_POSITIVE);
        // The result depends on the server's reply, which arrives later, so the test idles until
        // the expected toast shows.
        idleUntil(expectedToast, () -> expectedToast.equals(toast()));
    }

    String text(int id) {
        return main.getString(id);
    }

    @Test
    public void firstStartRegistersTheDeviceAndShowsThePlanEnd() {
        // By now the first launch has already registered this device id with the server.
        String device = AppUtil.getOrCreateUuid(main);
        ConfigServer.Account registered = host.server.accounts.get(device);
        // The saved password is whatever the server registered, and it is not just the MD5 of the
        // device id.
        assertEquals(UserInfo.password, registered.password);
        assertNotEquals(UserInfo.md5(device), registered.password);
        assertEquals(device, UserInfo.userName);
        TextView time = WlwxMain.homeFragment.vpnTimeText;
        // The plan line shows the server's expiry converted from GMT to local time, in the success
        // color while the plan is current.
        assertEquals(AppUtil.convertGmtToLocal(ConfigServer.gmt(registered.expires)), time.getText().toString());
        assertEquals(main.getResources().getColor(R.color.success_text), time.getCurrentTextColor());
    }

    @Test
    public void planLineShowsExpiryInRedAndNotLoginWithoutLogin() {
        HomeFragment home = WlwxMain.homeFragment;
        // A past end date; refreshVpnTime reads realplanend, not expirationDate.
        UserInfo.realplanend = "2020-01-02 03:04:05";
        home.refreshVpnTime();
        assertEquals(AppUtil.convertGmtToLocal("2020-01-02 03:04:05") + "(" + text(R.string.user_expired) + ")",
                home.vpnTimeText.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red), home.vpnTimeText.getCurrentTextColor());

        // With loggedIn false, the line shows the not-logged-in text instead of any date.
        WlwxLoginHandler.loggedIn = false;
        home.refreshVpnTime();
        assertEquals(text(R.string.not_login), home.vpnTimeText.getText().toString());
    }

    @Test
    public void loginChecksItsFieldsAndThePassword() throws Exception {
        // The password holds "&", "+" and a space, so login succeeds only if HttpClient escapes
        // them and the server receives the text unchanged.
        host.server.register("ann@mail.example", "se&cret +1", "ann@mail.example", null);
        open(R.id.account_vip_login);
        // Pressing with empty fields gives the email toast; with only an email filled in, it gives
        // the password toast. The fields are checked in that order before any request is sent.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_email), toast());
        type(R.id.login_email, "ann@mail.example");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_psd), toast());

        type(R.id.login_psd, "wrong");
        confirmAndWait(text(R.string.toast_login_fail));

        type(R.id.login_psd, "se&cret +1");
        confirmAndWait(text(R.string.toast_login_succss));
        idleUntil("the user", () -> "ann@mail.example".equals(UserInfo.email));
        assertEquals("ann@mail.example", UserInfo.userName);

        // the next start logs in with the saved password
        WlwxLoginHandler.loggedIn = false;
        // A relaunch with loggedIn cleared must log in again from the saved account and keep the
        // same user name.
        host.launchMain();
        assertEquals("ann@mail.example", UserInfo.userName);
    }

    @Test
    public void registerChecksItsFieldsAndSavesTheNewAccount() throws Exception {
        open(R.id.account_vip_register);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_email), toast());
        type(R.id.register_email, "bob@mail.example");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_psd), toast());
        // Passwords that do not match give their own toast without any call to the server.
        type(R.id.register_psd, "pw1");
        type(R.id.register_psd_confirm, "pw2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_register_psd), toast());

        type(R.id.register_psd_confirm, "pw1");
        confirmAndWait(text(R.string.toast_register_succss));
        // The server holds the password exactly as typed, and the new name is saved to the usrinfo
        // preferences right away.
        assertEquals("pw1", host.server.accounts.get("bob@mail.example").password);
        assertEquals("bob@mail.example", main.getSharedPreferences("usrinfo", 0).getString("username", null));
        assertEquals("bob@mail.example", UserInfo.email);
    }

    @Test
    public void findPasswordSucceedsOnlyForAKnownEmail() throws Exception {
        host.server.register("cid@mail.example", "pw", "cid@mail.example", null);
        open(R.id.account_vip_psd);
        // An unknown address fails and sends no mail; only the known one succeeds, so exactly one
        // mail is queued.
        type(R.id.find_psd_email, "nobody@mail.example");
        confirmAndWait(text(R.string.toast_find_psd_fail));
        type(R.id.find_psd_email, "cid@mail.example");
        confirmAndWait(text(R.string.toast_find_psd_success));
        assertEquals(1, host.server.mails.size());
    }

    @Test
    public void userInfoShowsTheAccountCopiesTheNameAndLogsOut() throws Exception {
        open(R.id.account_info);
        // The account dialog shows the name, the plan and the expiry in local time.
        assertEquals(UserInfo.userName, ((TextView) dialog().findViewById(R.id.userinfo_name)).getText().toString());
        assertEquals(UserInfo.plan, ((TextView) dialog().findViewById(R.id.userinfo_group)).getText().toString());
        assertEquals(AppUtil.convertGmtToLocal(UserInfo.expirationDate),
                ((TextView) dialog().findViewById(R.id.userinfo_time)).getText().toString());

        // The positive button copies the user name to the clipboard and confirms with a toast.
        press(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(UserInfo.userName, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.toast_copy_name), toast());

        open(R.id.account_info);
        // The neutral button logs out and opens the login dialog. The stored flag is read with a
        // default of true, so a missing key would fail the check.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(text(R.string.toast_logout), toast());
        assertNotNull(dialog().findViewById(R.id.login_email));
        assertFalse(UserInfo.registered);
        assertFalse(main.getSharedPreferences("usrinfo", 0).getBoolean("registered", true));
    }

    @Test
    public void inviteCodeNeedsInputAndIsCheckedByTheServer() throws Exception {
        // register returns the new account as JSON, and its username is the key of the server's
        // account map.
        ConfigServer.Account friend = host.server.accounts.get(
                host.server.register("dan@mail.example", "pw", "dan@mail.example", null).get("username").getAsString());
        long before = host.server.accounts.get(UserInfo.userName).expires;
        open(R.id.account_other_invite);
        // Empty input is refused locally with the empty-input toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.toast_input_null), toast());

        type(R.id.input_invite_code, friend.inviteCode);
        // The confirmation text from the server is shown as the toast.
        confirmAndWait("Invite code accepted: one day added");
        ConfigServer.Account me = host.server.accounts.get(UserInfo.userName);
        assertEquals("dan@mail.example", me.invitedBy);
        // Acceptance records who invited this account and moves its expiry later.
        assertTrue(me.expires > before);
    }
}
