/*
 * Runs the VPN home tab: onCreateView builds the views once and keeps them in rootView, and
 * updateView redraws them whenever the connection state, login data or lifecycle changes. A tap on
 * the connect button picks a region with autoChooseRegion, checks the plan limit in startConnect
 * and drives the SS VpnManager. That manager's listener reports state changes back here and starts
 * a countdown when the plan has expired, and a rewarded ad adds 1800 seconds to that countdown. A
 * native ad is reloaded through timeoutHandler one minute after each load result. The selected
 * region, the plan and user data live in the static fields of SelectHistory and UserInfo, which
 * many methods here read and write.
 */
package app.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.paivpn.ssandroid.R;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.dratavik.ConnectReport;
import com.dratavik.MyApplication;
import com.dratavik.WlwxAppSelect;
import com.dratavik.WlwxAreaActivity;
import com.dratavik.WlwxMain;
import com.dratavik.ui.NoticeView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import app.config.AppConfigHandler;
import app.config.AppConfigHandler.Server;
import app.config.ResultCallback;
import app.config.SignHandler;
import app.config.UserInfoHandler;
import app.config.WlwxLoginHandler;
import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.ui.dialogs.UserInfoDialog;
import app.vpn2.VpnServiceConnector;

import app.http.HttpClient;

import openconnect.OpenConnectManager;

import m3.ao;
import m3.g50;
import m3.hr;
import m3.ir;
import m3.m20;
import m3.n7;
import m3.op;
import m3.ro;
import m3.sn;
import m3.tr;
import m3.ur;
import m3.vo;
import m3.xo;

import n2.g1_2;

// 继承应用的基类 Fragment，加入超时机制、VPN 启停控制以及广告加载逻辑。
public class HomeFragment extends WlwxFragment implements ResultCallback {
    private static final String LOG_TAG = "WlwxVpnStateFragment";
    /**
     * Message code for timeoutHandler that triggers loadAd. It is kept apart from code 0, which
     * triggers updateView, so removeMessages can drop pending ad reloads without touching redraws.
     */
    private static final int ADS_RELOAD_MSG = 777;
    public static VpnType vpnType = VpnType.SS;// 选择的服务器类型：SS、OpenVPN
    /**
     * Static flags that other code may raise. onResume consumes each one once: pendingTabSwitch
     * moves the pager to item 1, and pendingRefresh rewrites the region name. Each flag is cleared
     * after use, and onCreate clears both.
     */
    public static boolean pendingRefresh = false;
    public static boolean pendingTabSwitch = false;
    public ImageButton adButton;
    public TextView countTimerText;
    public RewardedAdHelper adHelper;
    public TextView lineText;
    public TextView choosedVpnText;
    public RelativeLayout selectAppView;
    public ImageView choosedAppIcon;
    public TextView choosedAppText;
    public NativeAdView nativeAdView;
    public s2.b_2 nativeAd;
    public BroadcastReceiver userInfoReceiver;
    public View rootView;
    public SegmentedGroup typeGroup;
    public TextView vpnTimeText;
    public ImageButton vpnSwitchButton;
    public ImageView connectCircle;
    public TextView connectText;
    public RotateAnimation rotateAnimation;
    public View timeLayout;
    public View desLayout;
    public View netErrorView;
    public View giftLayout;
    public NoticeView wlwxNotice;
    public WlwxLoginHandler wlwxLogin;
    public UserInfoHandler userInfoHandler;
    public OpenConnectManager openConnectManager;
    public VpnManager ssVpnManager;
    /**
     * Raised by startConnect only around its first redraw. While it is true, updateView shows the
     * connecting look before reading any manager state, and the connect button refuses taps with a
     * toast.
     */
    public boolean preparing = false;
    /**
     * Set in onDestroy. Once it is true, updateView, refreshVpnTime, startConnect and onResult
     * return at once instead of touching views that belong to a finished fragment.
     */
    public boolean destroyed = false;
    /**
     * Seconds of connection time shown to expired plans. The server may replace it through
     * onTimeout. Each reward adds 1800, each countdown tick subtracts one, and TIME_OUT or stopVpn
     * sets it back to 1800.
     */
    public int timeOutSeconds = 1800;//超时时间
    public CountDownTimer mTimer = null;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment. A message with what 0 redraws the screen; ADS_RELOAD_MSG reloads the
     * native ad. Any other code is ignored.
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateView();
            }
            if (msg.what == ADS_RELOAD_MSG) {
                loadAd();
            }
        }
    };
    /**
     * Set to true or false only by the listener in loadUnityAd. The ad button's dialog reads it
     * together with isAdmobReady to choose which rewarded ad to show.
     */
    public boolean unityAdReady = false;
    // 激励广告的全屏回调，回调中重新加载 Admob 激励广告
    public f2.j_2 rewardedAdCallback = new f2.j_2() {
        // Only b() has a body: it asks adHelper to load another rewarded ad, so a new one is
        // requested each time this callback fires. The other four methods do nothing.
        @Override
        public void b() {
            HomeFragment.this.adHelper.loadAd();
        }

        @Override
        public void a() {}

        @Override
        public void c(f2.a_2 adError) {}

        @Override
        public void d() {}

        @Override
        public void e() {}
    };

    /**
     * Creates the SS VpnManager once and wires its listener back into this fragment. Later calls
     * find the field set and do nothing, so every caller (the click handler, onCreateView, the
     * type switch and stopVpn) shares one manager.
     */
    public void initSsManager() {
        if (ssVpnManager == null) {
            ssVpnManager = new VpnManager(getActivity(), this, new VpnStatusListener() {

                // The allowance sent by the server replaces the local value. It takes effect the
                // next time startCountdown or updateTimeout reads timeOutSeconds, not on a
                // countdown that is already running.
                @Override
                public void onTimeout(int timeOut) {
                    timeOutSeconds = timeOut;
                    Log.d(LOG_TAG, "onTimeout FromServer: " + timeOut);
                }

                @Override
                public void onStatusChanged(VpnType type, VpnState state) {

                    // Reports that arrive while OPENVPN is selected are dropped before any UI
                    // work, so neither the countdown nor the report screen appears in that mode.
                    if (HomeFragment.vpnType != VpnType.SS) {
                        Log.w(LOG_TAG, "onStatusChanged but mVpnType is not ss,ingore ");
                        return;
                    }

                    Activity activity = getActivity();
                    if (activity == null) return;

                    String expiretime = UserInfo.realplanend;
                    // The plan counts as expired only when realplanend is a non-empty GMT time
                    // that, once converted to local time, lies before now. A null or empty value
                    // counts as not expired, so no countdown is started.
                    boolean expired = (expiretime != null && !expiretime.isEmpty() && AppUtil.isBeforeNow(AppUtil.convertGmtToLocal(expiretime)));
                    // On CONNECTED, an expired plan pushes the current allowance to the manager
                    // and starts the visible countdown. Every connect, expired or not, opens
                    // ConnectReport.
                    if (state == VpnState.CONNECTED) {
                        if (expired) {
                            ssVpnManager.updateTimeout(timeOutSeconds);
                            startCountdown();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(HomeFragment.this.getActivity(), ConnectReport.class);
                        startActivity(intent);
                    } else if (state == VpnState.DISCONNECTED) {
                        cancelTimeout();
                    } else if (state == VpnState.TIME_OUT) {
                        Log.w(LOG_TAG, "onStatusChanged TIME_OUT ");
                        // A session that runs out leaves the default 1800 s ready for the next
                        // connection.
                        timeOutSeconds = 1800;
                    }
                    Log.i(LOG_TAG, "updateView onStatusChangedListener");
                    // runOnUiThread runs the redraw at once when the call is already on the UI
                    // thread and posts it otherwise, so status reports from any thread end up
                    // touching views on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                }

            });
        }
    }


    // 设置当前 VPN 文案（可在外部切换服务器时调用）
    public void setChoosedVpnText(String choosedVpn) {
        if (this.choosedVpnText != null) {
            this.choosedVpnText.setText(choosedVpn);
        }
    }

    // 控制连接按钮的旋转动画
    public final void setConnectingAnim(boolean on) {
        this.connectCircle.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            // The spin starts only when no animation is attached, so repeated redraws in a busy
            // state do not restart it from 0 degrees.
            if (this.connectCircle.getAnimation() == null) {
                this.connectCircle.startAnimation(this.rotateAnimation);
            }
            return;
        }
        this.connectCircle.clearAnimation();
    }
    /**
     * Stops the current countdown if there is one. mTimer is not cleared, so the next
     * startCountdown replaces it. Any failure is logged and swallowed, which lets onDestroy and
     * startCountdown call this freely.
     */
    public void cancelTimeout(){

        try {
            if(mTimer!=null)
                mTimer.cancel();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Writes SelectHistory.selectedIndex, and sometimes lastIndex, from the region list, then
     * shows the chosen region's name. Example for SS: with regions [A top tier, B refused by
     * checkLimit, C allowed], selectedIndex 0 and lastIndex -1, A is top tier, so the scan runs: A
     * is skipped, B fails the limit check, and C sets selectedIndex and lastIndex to 2.
     */
    public void autoChooseRegion() {
        VpnType vpnType = HomeFragment.vpnType;
        ArrayList<Server> regionItems = SelectHistory.regions;
        if (regionItems == null || regionItems.size() == 0) {
            Log.e("VpnConfig", "autoChooseDefaultRegion return regionItems is null or empty");
        } else {
            int i;
            if (vpnType == VpnType.OPENVPN) {
                ArrayList<Server> regionItems1 = SelectHistory.regions;
                i = 0;
                for(Server item: regionItems1) {
                    int priority = item.getPriority();
                    // OPENVPN takes the first region with priority 5 or more. If no region reaches
                    // 5, selectedIndex keeps whatever value it had before.
                    if (priority >= 5) {
                        SelectHistory.selectedIndex = i;
                        Log.d("VpnConfig", "selectitem  game item  :" + i );
                        break;
                    }
                    i++;
                }
            }
            else{
                // For SS, an in-range current index that is not top tier is kept as it is. A
                // top-tier one is replaced by lastIndex when one has been remembered.
                i = SelectHistory.selectedIndex;
                boolean chosen = false;
                if (i >= 0 && i < SelectHistory.regions.size()) {
                    if (!SelectHistory.regions.get(i).isTopTier())
                    {
                        Log.d("VpnConfig", "selectitem use old item:" + SelectHistory.selectedIndex );
                        chosen = true;
                    }
                    else {
                        int lastselect = SelectHistory.lastIndex;
                        // A lastIndex of -1 means nothing is remembered, so chosen stays false and
                        // the scan below runs.
                        if (lastselect != -1) {
                            SelectHistory.selectedIndex = lastselect;
                            Log.d("VpnConfig", "selectitem use oldVideoSelectItem  :" + SelectHistory.lastIndex);
                            chosen = true;
                        }
                    }
                }
                if (!chosen)
                {
                    i = 0;
                    for (Server region : SelectHistory.regions) {
                        // Only a checkLimit result of 1 is accepted here, while startConnect
                        // refuses 0 and -1. If no region matches, selectedIndex and lastIndex stay
                        // unchanged.
                        if (UserInfo.checkLimit(region) == 1 && !region.isTopTier()) {
                            SelectHistory.selectedIndex = i;
                            SelectHistory.lastIndex = i;
                            Log.d("VpnConfig", "selectitem new item  :" +  SelectHistory.selectedIndex);

                            break;
                        }
                        i++;
                    }
                }
            }
        }
        // The range check keeps get() from throwing when the index is -1 or was left over from a
        // longer list. When it fails, the shown name is left unchanged.
        if ( SelectHistory.regions != null &&  SelectHistory.regions.size() > 0
                && SelectHistory.selectedIndex >= 0 && SelectHistory.selectedIndex < SelectHistory.regions.size()) {
            setChoosedVpnText( SelectHistory.regions.get(SelectHistory.selectedIndex).getLocalizedName());
        }

    }

    // 根据当前 VPN 类型加载用户选择的代理应用
    public final void loadChoosedAppIcon() {
        if (vpnType == VpnType.OPENVPN) {
            Log.d(LOG_TAG, "loadChoosedAppicon start");
            PackageManager pm = getActivity().getPackageManager();
            pm.getInstalledPackages(0);
                SharedPreferences sp = getActivity().getSharedPreferences("saved_app_list_v2", Context.MODE_PRIVATE);
                // selected_pkgs holds package names joined by ';', and only the first is shown. If
                // that name no longer resolves, the exception is printed and the previous icon and
                // label stay.
                String pkgsSetStr = sp.getString("selected_pkgs", "");
                if(!pkgsSetStr.isEmpty()){
                    // A value made only of separators, such as ";;", splits into zero elements.
                    // The length check then skips it and the old icon and label remain.
                    String[] pnames = pkgsSetStr.split(";");
                    if(pnames.length>0)
                    {
                        String packageName = pnames[0];
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                            Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);
                            this.choosedAppIcon.setImageDrawable(appIcon);
                            this.choosedAppText.setText( packageInfo.applicationInfo.loadLabel(pm));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    this.choosedAppIcon.setImageResource(R.drawable.pai_tab_passby);
                    this.choosedAppText.setText(R.string.choose_a_app_text);
                }

                Log.d(LOG_TAG, "loadChoosedAppicon end");
        }
        else{
            // In SS mode no app is picked, so the placeholder icon and a no-need label are shown
            // whatever is saved.
            this.choosedAppIcon.setImageResource(R.drawable.pai_tab_passby);
            this.choosedAppText.setText(R.string.no_need_choose_a_app);
        }
    }

    // 更新主页中线路文本描述（根据 VPN 类型显示不同提示）
    public final void updateLineText() {
        if (vpnType == VpnType.OPENVPN) {
            this.lineText.setText(  R.string.no_need_choose);
            this.choosedVpnText.setVisibility(View.VISIBLE);
        } else {
            this.lineText.setText( R.string.state_address);
            choosedVpnText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Readiness comes only from adHelper.isAdLoaded. It is checked again right before showing,
     * because the dialog may stay open while the ad state changes.
     */
    public boolean isAdmobReady() {
        if (adHelper.isAdLoaded()) {
            Log.d("AD_Helper", "admob ready ");
            return true;
        }
        return false;
    }

    // 判断当前 VPN 是否已处于连接状态
    public boolean isVpnConnected() {
        boolean ret = false;
        // Reflects only the SS manager, which startConnect uses in both modes. It is false when
        // that manager was never created.
        if (ssVpnManager != null) {
            ret = ssVpnManager.isConnected();
        }
        return ret;
    }

    // 加载 Google AdMob 原生广告（仅在非 VIP 时展示）
    public void loadAd()
    {
        // VIP users get the ad view hidden and no request is made. scheduleAdLoad also stops the
        // reload loop for them, so the loop stays stopped.
        if(UserInfo.isVip())
        {
            if(this.nativeAdView !=null)
                this.nativeAdView .setVisibility(View.GONE);
            return;
        }
        try {
            final FragmentActivity context = getActivity();
            e3.m.i(context, "context cannot be null");
            vo adsClient = xo.f.b;
            m20 adapterCreator = new m20();
            op adLoaderBuilder = (op) new ro(adsClient, context, "YOUR_NATIVE_AD_UNIT_ID", adapterCreator).d(context, false);
            s2.b_2.c_2 nativeAdListener = new s2.b_2.c_2() {};
            try {
                adLoaderBuilder.b2(new g50(nativeAdListener));
            } catch (RemoteException e) {
                g1_2.k("Failed to add google native ad listener", e);
            }
            f2.c_2 adLoadListener = new f2.c_2() {
                @Override
                public void L() {

                }

                @Override
                public void c(f2.k_2 loadAdError) {
                    // The failure and loaded callbacks both call scheduleAdLoad, so another load
                    // follows 60 s after each result until onPause drops the message or the user
                    // becomes VIP.
                    Log.i(LOG_TAG, "onAdFailedToLoad   " + loadAdError.b);
                    scheduleAdLoad();
                }

                @Override
                public void e() {
                    Log.i(LOG_TAG, "onAdLoaded NativeAd  ");
                    scheduleAdLoad();
                }

            };
            try {
                adLoaderBuilder.W1(new sn(adLoadListener));
            } catch (RemoteException e) {
                g1_2.k("Failed to set AdListener.", e);
            }
            f2.e_2 adLoader;
            // When building throws, a loader is still assembled from other parts, so the load step
            // below has a non-null target to call.
            try {
                adLoader = new f2.e_2(context, adLoaderBuilder.b(), ao.a);
            } catch (RemoteException e) {
                g1_2.h("Failed to build AdLoader.", e);
                ur emptyAdLoader = new ur();
                adLoader = new f2.e_2(context, new tr(emptyAdLoader), ao.a);
            }
            if (!UserInfo.isVip()) {
                hr requestBuilder = new hr();
                requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
                ir adRequest = new ir(requestBuilder);
                try {
                    adLoader.c.C2(adLoader.a.a(adLoader.b, adRequest), 3);
                } catch (RemoteException e) {
                    g1_2.h("Failed to load ads.", e);
                }
            }
        }   catch (Exception e) {
            Log.i(LOG_TAG, "loadad Exception   " + e.getMessage());
            e.printStackTrace();
        }

    }
    /**
     * Loads the Unity Ads placement "Rewarded_Android", the same name that UnityAds.show uses in
     * the ad button's dialog. The listener only sets unityAdReady.
     */
    public void loadUnityAd()
    {
        UnityAds.load("Rewarded_Android", new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d("AD_Helper", "onUnityAdsAdLoaded ");
                unityAdReady = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.d("AD_Helper", "onUnityAdsFailedToLoad ");
                unityAdReady = false;
            }
        });
    }

    // 请求用户信息，没有用户名时使用设备标识
  public void requestUserInfo() {
    UserInfoHandler handler = this.userInfoHandler;
    // The callback is set on the shared handler before the request, so the response goes to
    // RefreshUiCallback, which replaces any callback set before.
    handler.callback = new RefreshUiCallback(this);
    String userName = UserInfo.userName;
    String user = userName == null || userName.isEmpty() ? AppUtil.getOrCreateUuid(handler.context) : userName;
    // The URL is rateRewardUrl, then the URL-encoded identifier, then AppUtil's common parameters.
    // For example, the user "a b" is sent as "a%20b". When there is no user name, the device UUID
    // is sent instead.
    HttpClient.get(handler.rateRewardUrl + Uri.encode(user) + AppUtil.buildRequestParams(handler.context), handler);
  }


    /**
     * Calling check() fires the group's change listener. That listener returns at once because the
     * checked type then equals vpnType, so restoring the radio never loops.
     */
    public void checkVpnTypeButton() {
        // 依据当前记录的 VPN 类型切换顶部选择组件高亮项
        if(HomeFragment.vpnType==VpnType.SS){
           this.typeGroup.check(R.id.type_ss);
        }else{
           this.typeGroup.check(R.id.type_openconnect);
        }
    }


    // 安排下一次原生广告刷新定时任务
    public void scheduleAdLoad(){
        if(UserInfo.isVip()){
            if(this.nativeAdView !=null)
                this.nativeAdView .setVisibility(View.GONE);
            timeoutHandler.removeMessages(ADS_RELOAD_MSG);
            return;
        }
        Message m = Message.obtain();
        m.what = ADS_RELOAD_MSG;
        // Pending reloads are removed before posting, so at most one stays queued. Calls from
        // onResume and the ad callbacks restart the 60 s wait instead of stacking loads.
        timeoutHandler.removeMessages(ADS_RELOAD_MSG);
        timeoutHandler.sendMessageDelayed(m,60000);

    }
    // 展示已加载的 Admob 激励广告并执行奖励逻辑
    public void showAdmobReward() {
        if(!adHelper.isAdLoaded())
            return;
        // rewardedAdCallback, whose b() asks adHelper for another load, is attached before the ad
        // is shown.
        v2.a_2 loadedAd = adHelper.rewardedAd;
        if (loadedAd != null) {
            loadedAd.b(rewardedAdCallback);
        }
        FragmentActivity context = getActivity();
        // 设置完成事件回调并显示广告，回调中完成额外时长奖励
        f2.n_2 rewardListener = new f2.n_2() {

            @Override
            public void a(n7 rewardItem) {
                String rewardType = rewardItem.d();
                int rewardAmount = rewardItem.c();

                Log.d("AD_Helper", "onUserEarnedReward  :" + rewardType + " amount:" + rewardAmount);
                // A positive amount adds 1800 s to what is left, sends the new total to the SS
                // manager and restarts the countdown from it. For example, 600 s left becomes 2400
                // s and the countdown starts from 00:40:00. A zero amount only shows the skipped
                // toast.
                if(rewardAmount>0){
                    Toast toast = Toast.makeText(getActivity(), R.string.ad_complete, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    timeOutSeconds += 1800;
                    ssVpnManager.updateTimeout(timeOutSeconds);
                    startCountdown();
                }
                else{
                    Toast toast = Toast.makeText(getActivity(), R.string.ad_skiped, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        v2.a_2 rewardedAd = adHelper.rewardedAd;
        if (rewardedAd != null) {
            rewardedAd.c(context, rewardListener);
        } else {
            Log.d("AD_Helper", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Connects the SS manager to the selected region in either mode. A missing or empty list shows
     * a toast. A non-empty list with an out-of-range index returns without any message.
     */
    public void startConnect() {
        if (destroyed) {
            return;
        }

        // seems regionItems may be null or empty
        if ( SelectHistory.regions != null &&  SelectHistory.regions.size() > 0) {
                if (SelectHistory.regions != null && SelectHistory.regions.size() > 0 && SelectHistory.selectedIndex >= 0 && SelectHistory.selectedIndex < SelectHistory.regions.size()) {
                    Server selectedServer = SelectHistory.regions.get(SelectHistory.selectedIndex);

                    int chk = UserInfo.checkLimit(selectedServer);
                    // A checkLimit result of 0 or -1 stops a running VPN and shows a dialog whose
                    // OK button runs one of the two listener classes. The type-dependent message
                    // applies only to 0, and the fixed one to -1. Any other value goes on to
                    // connect.
                    if (chk == 0) {
                        stopVpn();

                        String warningMsg = vpnType == VpnType.OPENVPN
                                ? "\u8bf7\u5347\u7ea7\u5230\u4e13\u7ebf\u7ebf\u8def\uff0c\u5f71\u97f3\u7ec4\u4e0d\u80fd\u9009\u62e9\u4e13\u7ebf"
                                : "\u5df2\u7ecf\u8fc7\u671f\uff0c\u8bf7\u8d2d\u4e70VIP\u6216\u8005\u9009\u62e9\u514d\u8d39\u7ebf\u8def";

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle(R.string.notice);
                        builder.setIcon(R.drawable.round_icon);
                        builder.setMessage(warningMsg);
                        builder.setPositiveButton("OK", new OpenTabClickListener(this));
                        builder.show();
                        return;
                    } else if (chk == -1) {
                        stopVpn();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle(R.string.notice);
                        builder.setIcon(R.drawable.round_icon);
                        builder.setMessage("请升级到游戏专线，影音组不能选择专线");
                        builder.setPositiveButton("OK", new OpenTabClickListenerAlt(this));
                        builder.show();
                        return;
                    }

                    // preparing is raised only for one redraw, so the button shows the connecting
                    // look at once. It is lowered before the connect starts, and from then on the
                    // manager's CONNECTING state keeps that look.
                    preparing = true;

                    Log.i(LOG_TAG, "startConnect doPrepare");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });

                    ssVpnManager.prepared = true;

                    preparing = false;

                    // Start to connect
                    SelectHistory.ip = selectedServer.ip;
                    // Priority below 1 takes the free pair of values for serverName and
                    // regionCode, and any higher priority takes the VIP pair. For example,
                    // priority 0 uses freeQuickPass and freeQuickPort.
                    if ( selectedServer.getPriority() < 1) {
                        SelectHistory.serverName = AppConfigHandler.freeQuickPass;
                        SelectHistory.regionCode = AppConfigHandler.freeQuickPort;
                    } else {
                        SelectHistory.serverName = AppConfigHandler.vipQuickPass;
                        SelectHistory.regionCode = AppConfigHandler.vipQuickPort;
                    }

                    // Throws NullPointerException when the activity has no serverConfigManager. By
                    // then SelectHistory.ip, serverName and regionCode have been written, but the
                    // manager state has not changed.
                    Objects.requireNonNull(activity.serverConfigManager);
                    SelectHistory.server = AppConfigHandler.quickConnectMethod;
                    SelectHistory.countryCode = selectedServer.country;

                    VpnManager manager = this.ssVpnManager;
                    String u = UserInfo.userName;
                    String ip = SelectHistory.ip;
                    // A manager already in CONNECTING is left alone, so a second tap cannot start
                    // a second attempt. Otherwise ip and username are set and the state becomes
                    // CONNECTING, and the listener is told before startVpn runs.
                    if (manager.state != VpnState.CONNECTING) {
                        manager.ip = ip;
                        manager.username = u;
                        manager.state = VpnState.CONNECTING;
                        VpnStatusListener listener = manager.listener;
                        if (listener != null) {
                            listener.onStatusChanged(VpnType.SS, VpnState.CONNECTING);
                        }
                        try {
                            manager.startVpn();
                        } catch (Exception e) {
                            // When startVpn throws, the state falls back to DISCONNECTED, the
                            // listener redraws the screen and cancels the countdown, and a toast
                            // reports the error.
                            manager.state = VpnState.DISCONNECTED;
                            if (manager.listener != null) {
                                manager.listener.onStatusChanged(VpnType.SS, manager.state);
                            }
                            Toast.makeText(manager.activity, R.string.toast_connect_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                }
                return;
        }
        Toast.makeText(getActivity(), "服务器列表为空", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult requestCode:" + requestCode);
        // Request 0 with RESULT_OK calls startVpn on the SS manager when SS is selected. Request
        // 77 comes from the app picker started by this fragment and refreshes the chosen app's
        // icon and label.
        if (requestCode == 0) {
            if (vpnType == VpnType.SS) {
                if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                    ssVpnManager.startVpn();
                }
            } else {
                Objects.requireNonNull(openConnectManager);
            }
        } else if (requestCode == 77) {
            loadChoosedAppIcon();

        }

    }

    /**
     * Replaces any running countdown with one lasting timeOutSeconds, ticking once a second. Each
     * tick formats what is left as HH:MM:SS and puts it in place of "___" in the time_add_by_Add
     * text and on the connect label. For example, 3725000 ms left gives 01:02:05. Each tick also
     * lowers timeOutSeconds by one, so a later reward adds to what is left.
     */
    public void startCountdown() {

        cancelTimeout();
        // The product is computed in int before it is widened to long, so the duration stays
        // correct only while timeOutSeconds is at most 2147483.
        long timeOut = this.timeOutSeconds * 1000;
        String timeroutstr = " "+ getResources().getString(R.string.time_sec)+" ";
        String timeminstr = " "+getResources().getString(R.string.time_min)+" ";
        String timeAddWithAdStr = getResources().getString(R.string.time_add_by_Add);
        mTimer = new CountDownTimer(timeOut, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每隔1秒回调一次此方法
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int hours = 0;
                if (totalSeconds >= 3600) {
                    hours = totalSeconds / 3600;
                }

                int minutes = 0;
                if (millisUntilFinished >= 60) {
                    minutes = (totalSeconds - hours * 3600) / 60;
                }

                int seconds = totalSeconds % 60;

                String timeleft = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                timeOutSeconds--;
                String timeoutput =  timeAddWithAdStr.replace("___",timeleft);
                countTimerText.setText(timeoutput);
                countTimerText.setVisibility(View.VISIBLE);
                connectText.setText(timeleft);
                Log.d(LOG_TAG, "updateTimeOut mTimeOutSeconds = " + timeOutSeconds + " outTime = " + timeleft);
            }

            // When the countdown ends, only its line is hidden. The connect label keeps the last
            // tick's text until updateView writes it again.
            @Override
            public void onFinish() {
                countTimerText.setVisibility(View.INVISIBLE);
            }
        };
        mTimer.start();
    }

    /**
     * Updates the gift button and the plan end-time text. If login is in use and not finished,
     * only not_login is shown. An expired plan shows the local end time in red with a note, and
     * stops the VPN unless the selected region is "auto" or of type "no_limit". A valid plan shows
     * the time in the success colour.
     */
    public final void refreshVpnTime() {

        if (destroyed) {
            return;
        }
        // 控制奖励按钮的显示，vip 用户可以隐藏
        if (giftLayout != null) {

                   // planRank 1 or a counter of 0 hides the gift button, and any other combination
                   // shows it.
                   if (UserInfo.planRank == 1) {
                   giftLayout.setVisibility(View.GONE);
                   } else {
                   if(UserInfo.counter == 0 ){
                   giftLayout.setVisibility(View.GONE);
                   }else{
                   giftLayout.setVisibility(View.VISIBLE);
                   }
                   }
        }
        Log.i(LOG_TAG, "updateTime ");
        if (wlwxLogin != null && !WlwxLoginHandler.loggedIn) {
            Log.i(LOG_TAG, "not login ");
            this.vpnTimeText.setText(R.string.not_login);
            return;
        }
        if (this.vpnTimeText != null) {
            String planstart = UserInfo.realplanend;
            if (planstart != null && !planstart.isEmpty()) {
                String planTimeStr = AppUtil.convertGmtToLocal(planstart);

                // The end time is converted from GMT once, and that same local string is both
                // compared with now and shown.
                if (AppUtil.isBeforeNow(planTimeStr)) {

                    this.vpnTimeText.setTextColor(getActivity().getResources().getColor(R.color.red));
                    this.vpnTimeText.setText(planTimeStr + "(" + this.getContext().getResources().getString(R.string.user_expired) + ")");
                    if (SelectHistory.regions != null && SelectHistory.regions.size() > 0 && SelectHistory.selectedIndex >= 0 && SelectHistory.selectedIndex < SelectHistory.regions.size()) {
                        Server selectedServer = SelectHistory.regions.get(SelectHistory.selectedIndex);
                        if (!selectedServer.country.equalsIgnoreCase("auto") && !selectedServer.type.equals("no_limit")) { // 排除自动测速和无限制线路
                            stopVpn();
                        }
                    }
                } else {
                    this.vpnTimeText.setTextColor(getActivity().getResources().getColor(R.color.success_text));
                    this.vpnTimeText.setText(planTimeStr);
                }


            }
        }
        try {
            Objects.requireNonNull((WlwxMain) getActivity());
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    // 生命周期：创建 Fragment 时初始化登录、广告及用户信息监听
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.destroyed = false;
        pendingRefresh = false;
        pendingTabSwitch = false;

        Log.i(LOG_TAG, "onCreate ");
        // Login takes this fragment as its ResultCallback, so when it finishes, onResult posts a
        // redraw.
        this.wlwxLogin = new WlwxLoginHandler(getActivity());
        this.wlwxLogin.login(this);
        this.userInfoHandler = new UserInfoHandler(getActivity());
        new SignHandler();
        RewardedAdHelper helper = new RewardedAdHelper(getActivity());
        adHelper = helper;
        f2.f_2.a_2 requestBuilder = new f2.f_2.a_2();
        f2.f_2 adRequest = new f2.f_2(requestBuilder);
        v2.a_2.a(helper.context, "YOUR_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdListener(helper));
        Application application = getActivity().getApplication();
        // The same helper is stored on MyApplication only when the application is of that class,
        // and otherwise is kept only here.
        if (application instanceof MyApplication) {
            ((MyApplication) application).adHelper = adHelper;
        }
        loadUnityAd();
        // The user-info request reports to ChooseRegionCallback. The local broadcast receiver
        // registered below listens for the user-info-changed action, and onDestroy unregisters it
        // with the same application context.
        this.userInfoHandler.requestUserInfo(new ChooseRegionCallback(this));
        this.userInfoReceiver = new UserInfoReceiver(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.paivpn.userinfo.changed");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(this.userInfoReceiver, localIntentFilter);
    }

    // 刷新主页 UI（根据登录状态、VPN 状态切换文本与视图）
    public void updateView() {
        // Does nothing after onDestroy, and also before onCreateView has found vpnTimeText,
        // because the whole body is guarded by that field.
        if (destroyed) {
            return;
        }

        VpnState currentState;
        TextView connectText;
        ImageButton actionButton;

        Log.i(LOG_TAG, "updateView preparing : " + preparing);
        // refreshVpnTime runs first, so an expired plan can stop the VPN before the state below is
        // read.
        if (this.vpnTimeText != null) {
            refreshVpnTime();


            // Without a network connection, only the error text is shown and the connection state
            // is not read at all.
            if (!AppUtil.isNetworkAvailable(getContext())) {
                this.timeLayout.setVisibility(View.INVISIBLE);
                this.desLayout.setVisibility(View.INVISIBLE);
                this.netErrorView.setVisibility(View.VISIBLE);
                if(this.netErrorView!=null && this.netErrorView instanceof TextView) {
                    ((TextView)this.netErrorView).setText(R.string.toast_net_error);
                }
                return;
            }
            this.timeLayout.setVisibility(View.VISIBLE);
            this.desLayout.setVisibility(View.VISIBLE);
            this.netErrorView.setVisibility(View.GONE);



            // preparing takes priority over any manager state and always shows the connecting
            // look.
            if (this.preparing) {
                connectText = this.connectText;
                actionButton = vpnSwitchButton;
                connectText.setText(R.string.wlwx_connecting);
                actionButton.setImageResource(R.drawable.pai_connect_button_connecting);
                setConnectingAnim(true);
                return;
            } else {
                // In SS mode the state comes from the manager, or DISCONNECTED if there is none.
                // In OPENVPN mode it is INVALID when the OpenConnect manager exists and
                // DISCONNECTED otherwise, and both of these fall to the idle branch.
                currentState = VpnState.DISCONNECTED;
                if(vpnType == VpnType.SS){
                    if(ssVpnManager!=null){
                        currentState = ssVpnManager.state;
                    }
                }else{
                    if(openConnectManager!=null){
                        currentState = VpnState.INVALID ;
                    }
                }


                Log.i(LOG_TAG, "updateView state : " + currentState);
                connectText = this.connectText;
                if (currentState == VpnState.CONNECTED) {
                    connectText.setText(R.string.wlwx_connected);
                    actionButton = vpnSwitchButton;
                    actionButton.setImageResource(R.drawable.pai_connect_button_connected);
                    setConnectingAnim(false);
                    String expiretime = UserInfo.realplanend;
                    boolean expired = (expiretime != null && !expiretime.isEmpty() && AppUtil.isBeforeNow(AppUtil.convertGmtToLocal(expiretime)));
                    // Only in the connected state does an expired plan show the shaking ad button
                    // and the countdown line. Every other state hides both.
                    if (this.adButton != null) {
                        if (expired) {

                            this.adButton.setVisibility(View.VISIBLE);
                            this.adButton.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake_ani));
                        } else {
                            this.adButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (this.countTimerText != null) {
                        if (expired) {
                            this.countTimerText.setVisibility(View.VISIBLE);
                        } else {
                            this.countTimerText.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                else if (currentState == VpnState.CONNECTING) {
                    connectText.setText(R.string.wlwx_connecting);
                    actionButton = vpnSwitchButton;
                    actionButton.setImageResource(R.drawable.pai_connect_button_connecting);
                    setConnectingAnim(true);
                    if (this.adButton != null) {

                        this.adButton.setVisibility(View.INVISIBLE);

                    }
                    if (this.countTimerText != null) {
                        this.countTimerText.setVisibility(View.INVISIBLE);
                    }
                } else if (currentState == VpnState.DISCONNECTING) {
                    connectText.setText(R.string.wlwx_disconnecting);
                    actionButton = vpnSwitchButton;
                    actionButton.setImageResource(R.drawable.pai_connect_button_disconnecting);
                    setConnectingAnim(true);
                    if (this.adButton != null) {

                        this.adButton.setVisibility(View.INVISIBLE);

                    }
                    if (this.countTimerText != null) {
                        this.countTimerText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    setConnectingAnim(false);
                    connectText.setText(R.string.wlwx_connect);
                    actionButton = vpnSwitchButton;
                    actionButton.setImageResource(R.drawable.pai_connect_button_static);
                    setConnectingAnim(false);
                    if (this.adButton != null) {

                        this.adButton.setVisibility(View.INVISIBLE);

                    }
                    if (this.countTimerText != null) {
                        this.countTimerText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            vpnSwitchButton.invalidate();
        }

    }

    @Override
    public View onCreateView(LayoutInflater vi, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated only on the first call. Later calls detach the kept rootView from its
        // old parent and return it, because a view attached to one parent cannot be added to
        // another.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            // Inflating with a null parent skips the container's layout params, so the view can be
            // reattached on each call.
            View view = vi.inflate(R.layout.wlwx_tab_main, null);
            this.vpnSwitchButton =  view.findViewById(R.id.wlwx_connect_button);
            this.vpnSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(LOG_TAG, "mActionButton OnClick  ");
                    // Order of checks: network, preparing, then autoChooseRegion. In SS mode a
                    // connected VPN gets a confirm-disconnect dialog and anything else calls
                    // startConnect. In OPENVPN mode startConnect runs only after at least one app
                    // has been saved.
                    boolean networkOk = AppUtil.isNetworkAvailable(getContext());
                    if (!networkOk) {

                        Toast.makeText(getActivity(), R.string.toast_net_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (preparing) {
                        Toast.makeText(getActivity(), "正在连接，请稍后！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The region is picked on every tap, so a selection made elsewhere can be
                    // replaced before connecting.
                    autoChooseRegion(); // 选择线路
                    if (vpnType == VpnType.SS) {
                        initSsManager();
                        if (ssVpnManager.isConnected()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            builder.setIcon(R.drawable.round_icon);
                            builder.setTitle(R.string.sure_disconnect);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopVpn();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                            return;
                        }
                        startConnect();
                    } else {
                        initOpenVpnManager();
                        // Same rule as loadChoosedAppIcon: a non-empty saved value that splits
                        // into at least one element counts as a chosen app. Otherwise the picker
                        // is offered with request 77.
                        boolean hasApp = false;
                        PackageManager pm = getActivity().getPackageManager();
                        pm.getInstalledPackages(0);
                            SharedPreferences sp = getActivity().getSharedPreferences("saved_app_list_v2", Context.MODE_PRIVATE);
                            String pkgsSetStr = sp.getString("selected_pkgs", "");
                            if(!pkgsSetStr.isEmpty()){
                                String[] pnames = pkgsSetStr.split(";");
                                if(pnames.length>0){
                                    hasApp = true;
                                }
                            }

                        if (!hasApp) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            builder.setIcon(R.drawable.round_icon);
                            builder.setTitle(R.string.notice);
                            builder.setMessage(R.string.toast_choose_a_app);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setClass(getActivity(), WlwxAppSelect.class);
                                    HomeFragment.this.startActivityForResult(intent, 77);
                                }
                            });
                            builder.show();
                            return;
                        }
                        startConnect();
                    }
                }
            });
            this.timeLayout = view.findViewById(R.id.wlwx_vpn_time_layout);
            this.timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserInfoDialog().show(getActivity(),false);
                }
            });
            this.desLayout = view.findViewById(R.id.wlwx_vpn_des_layout);
            this.desLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vpnType==VpnType.OPENVPN){
                        Toast toast = Toast.makeText(getContext(),"游戏模式使用专线 无需选择",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return ;
                    }
                    if(isVpnConnected()){
                        Toast toast = Toast.makeText(getContext(),R.string.toast_disconnect_first,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return ;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), WlwxAreaActivity.class);
                    startActivity(intent);
                }
            });
            // Runs once, after the first layout, when desLayout has measured sizes. It places the
            // popup near the right edge and above the middle of that layout. For example, with a
            // width of 300 px, a height of 80 px, pop_width 200 and pop_height 50, xoff is 100 and
            // yoff is -90.
            this.desLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    HomeFragment.this.desLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AnimatedPopup popupWindow =new AnimatedPopup(HomeFragment.this.getActivity());
                    int xoff = HomeFragment.this.desLayout.getMeasuredWidth() - ((int) HomeFragment.this.getResources().getDimension(R.dimen.pop_width));
                    int yoff = -(HomeFragment.this.desLayout.getMeasuredHeight() / 2 + ((int) HomeFragment.this.getResources().getDimension(R.dimen.pop_height)));
                    PopupWindowCompat.showAsDropDown(popupWindow, HomeFragment.this.desLayout, xoff, yoff, Gravity.START);
                }
            });

            this.lineText = view.findViewById(R.id.wlwx_vpn_line_text);
            this.choosedVpnText = view.findViewById(R.id.wlwx_choosed_vpn_text);
            this.netErrorView = view.findViewById(R.id.net_error_text);
             connectText = view.findViewById(R.id.wlwx_connect_text);
            this.connectCircle = (ImageView) view.findViewById(R.id.wlwx_connect_circle);
            this.connectCircle.setVisibility(View.GONE);
            // A pivot at half the view's own size centres the rotation; it repeats forever, one
            // turn every 2 seconds.
            this.rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateAnimation.setInterpolator(new LinearInterpolator());
            this.rotateAnimation.setDuration(2000);
            this.rotateAnimation.setRepeatCount(Animation.INFINITE);
            this.vpnTimeText = view.findViewById(R.id.wlwx_wpn_time);
            if (SelectHistory.regions != null && SelectHistory.regions.size() > 0 && SelectHistory.selectedIndex >= 0 && SelectHistory.selectedIndex < SelectHistory.regions.size()) {
                setChoosedVpnText(SelectHistory.regions.get(SelectHistory.selectedIndex).getLocalizedName());
            }
           this.selectAppView = view.findViewById(R.id.wlwx_select_app_view);
           this.choosedAppIcon = view.findViewById(R.id.wlwx_choosed_app_icon);
            this.choosedAppText = view.findViewById(R.id.wlwx_choosed_app_text);

           this.selectAppView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isVpnConnected()){
                        Toast toast = Toast.makeText(getContext(),R.string.toast_disconnect_first,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return ;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), WlwxAppSelect.class);
                    HomeFragment.this.startActivityForResult(intent, 77);

                    activity.logSelectContent("vpnstate","select_app");
                }
            });
            final TextView wlwx_wpn_speed = view.findViewById(R.id.wlwx_wpn_speed);

            this.typeGroup = view.findViewById(R.id.type_select);
           // A saved VPN_TYPE wins. The value -1 means nothing was saved, so
           // AppConfigHandler.defaultType decides. In both cases code 2 means OPENVPN and any
           // other value means SS.
           SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usrinfo",Context.MODE_PRIVATE);
            int typeSavedEarly = sharedPreferences.getInt("VPN_TYPE", -1);
            if(typeSavedEarly==-1){
                int vpnTypeNumDefault = AppConfigHandler.defaultType;
                HomeFragment.vpnType = vpnTypeNumDefault == 2 ? VpnType.OPENVPN : VpnType.SS;
            }
            else{
                HomeFragment.vpnType = typeSavedEarly == 2 ? VpnType.OPENVPN : VpnType.SS;
            }
                // These check() calls run before the change listener is attached further down, so
                // the startup selection skips the busy checks and the save.
                if(vpnType==VpnType.SS){
                    initSsManager();
                    this.typeGroup.check(R.id.type_ss);
                }else{
                    initOpenVpnManager();
                    this.typeGroup.check(R.id.type_openconnect);
                }


           // The SS manager is created whatever type is selected, because startConnect and stopVpn
           // use it in both modes.
           initSsManager();

           updateLineText();

           loadChoosedAppIcon();
           this.wlwxNotice = (NoticeView) view.findViewById(R.id.wlwx_notice_view);
            this.wlwxNotice.setText(AppConfigHandler.notice);
            String noticestr = AppConfigHandler.notice;
            if (noticestr != null && !"".equals(noticestr)) {
                this.wlwxNotice.setVisibility(View.VISIBLE);
            } else {
                this.wlwxNotice.setVisibility(View.INVISIBLE);
            }
           this.wlwxNotice.setVisibility(View.INVISIBLE);
           this.typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // vpnType changes only after the busy checks below. A refusal sets the radio
                    // back through checkVpnTypeButton, which calls here again with the type unchanged.
                    VpnType chosen = vpnType;
                    if (checkedId == R.id.type_openconnect) {
                        chosen = VpnType.OPENVPN;
                    } else if (checkedId == R.id.type_ss) {
                        chosen = VpnType.SS;
                    }
                    if (chosen == vpnType) {
                        return;
                    }

                    if(chosen==VpnType.SS){
                        initSsManager();
                        if(ssVpnManager!=null){
                            VpnState s =  ssVpnManager.state ;
                            if(s != VpnState.DISCONNECTED ){
                                checkVpnTypeButton();
                                String warningText = getString(R.string.toast_disconnect_first)+" : "+s;
                                Toast.makeText(getActivity(), warningText, Toast.LENGTH_LONG).show();
                                return ;
                            }
                        }
                    }
                    else {
                        // OpenConnect is refused while the SS tunnel is not disconnected.
                        initOpenVpnManager();
                        if(ssVpnManager!=null && ssVpnManager.state != VpnState.DISCONNECTED){
                            VpnState s = ssVpnManager.state;
                            checkVpnTypeButton();
                            String warningText = getString(R.string.toast_disconnect_first)+" : "+s;
                            Toast.makeText(getActivity(), warningText, Toast.LENGTH_LONG).show();
                            return ;
                        }
                    }
                    // Only after the checks pass do the type, line text, app icon and region
                    // change, and the code is saved under VPN_TYPE, which onCreateView reads the
                    // next time it inflates the views.
                    vpnType = chosen;
                    updateLineText();
                    loadChoosedAppIcon();
                    autoChooseRegion();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usrinfo",Context.MODE_PRIVATE);
                    sharedPreferences.edit().putInt("VPN_TYPE", vpnType.code).apply();
                        }
            });

            this.wlwxNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user's name is added unencoded after "&username=", so noticeUrl
                    // needs to already carry a query string.
                    String url = AppConfigHandler.noticeUrl;
                    if (wlwxLogin != null && WlwxLoginHandler.loggedIn) {
                        url += "&username=" + UserInfo.userName;
                    }
                    AppUtil.openUrl(getContext(),url);
                }
            });

            this.giftLayout = view.findViewById(R.id.wlwx_gift_layout);
            this.giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                      // Confirming opens the store listing, hides the gift button and requests
                      // user info. If any of these throws, the error is printed and the
                      // confirmation is still logged and the dialog closed.
                      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                      builder.setTitle("评价送3天");
                      builder.setMessage("用得还不错，给个好评吧，将送您三天免费VIP哦！");
                      builder.setPositiveButton("评价", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        AppUtil.openStoreListing(getContext());
                                        giftLayout.setVisibility(View.GONE);
                                                                        requestUserInfo();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (activity != null) {
                                        activity.logSelectContent("vpnstate", "rate_dialog_confirm");
                                    }
                                    dialog.dismiss();

                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (activity != null) {
                                        activity.logSelectContent("vpnstate", "rate_dialog_cancel");
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                }
            });
            // rootView is set here, so the next onCreateView reuses it. updateView runs while
            // adButton and countTimerText are still null, which its null checks allow.
            this.rootView = view;
            updateView();
            this.nativeAdView = (NativeAdView)view.findViewById(R.id.ad_unified);
            this.nativeAdView.setBackground(getActivity().getDrawable(R.drawable.round_rect_shape2));
            this.nativeAdView.setVisibility(View.GONE);
            loadAd();
            ImageView desArrow = (ImageView) view.findViewById(R.id.wlwx_wpn_des_arrow);// 箭头标志部分

            this.adButton = (ImageButton) view.findViewById(R.id.ad_button);
            this.adButton .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder.setIcon(R.drawable.round_icon);
                    builder.setTitle(R.string.watch_video_title);
                    builder.setMessage(R.string.watch_video);
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // ready only records whether at least one network has an ad
                                // loaded. If neither has, a toast is shown and nothing else
                                // happens.
                                int ready = 0;
                                if (isAdmobReady()) {
                                    Log.d("AD_Helper", "admob ready ");
                                    ready |= 1;
                                }
                                if (unityAdReady) {

                                    Log.d("AD_Helper", "unity ready ");
                                    ready |= 1;
                                }

                                if (ready == 0) {
                                    Log.d("AD_Helper", "广告没有准备好");
                                    Toast.makeText(getActivity(), R.string.ad_not_ready, Toast.LENGTH_LONG).show();

                                } else {

                                    boolean admobReady = isAdmobReady();
                                    boolean unityReady = unityAdReady;
                                    // When both networks are ready, Random.nextBoolean picks one
                                    // with equal odds. Otherwise the one that is ready is shown.
                                    if (admobReady && unityReady) {
                                        Random rand = new Random();
                                        boolean adOne = rand.nextBoolean();
                                        if (adOne) {
                                            showAdmobReward();
                                        } else {
                                            UnityAds.show( getActivity(),"Rewarded_Android", new RewardAdShowListener(HomeFragment.this));
                                        }
                                    } else if (admobReady) {
                                        showAdmobReward();
                                    } else if (unityReady) {
                                        UnityAds.show( getActivity(),"Rewarded_Android", new RewardAdShowListener(HomeFragment.this));
                                    }
                                }

                        }
                    };
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    };
                    builder.setPositiveButton(R.string.confirm, confirmListener);
                    builder.setNegativeButton(R.string.cancel, cancelListener);
                    builder.show();
                }
            });
            this.countTimerText = (TextView)view.findViewById(R.id.count_timer_text);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed is set first, so redraws still queued from listeners return at once.
        this.destroyed = true;
        try {
                VpnManager manager = this.ssVpnManager;
                if (manager != null) {
                    HandlerThread handlerThread = manager.checkThread;
                    if (handlerThread != null) {
                        handlerThread.quit();
                    }
                    VpnServiceConnector connector = manager.serviceConnection;
                    Context context = connector.getAppContext();
                    // The check thread is quit, then the service receiver is unregistered and the
                    // service unbound. Any failure, including a missing connector, is printed so
                    // the steps below still run.
                    context.getApplicationContext().unregisterReceiver(connector.receiver);
                    context.unbindService(connector.connection);
                    VpnServiceConnector.LOG.info(" onDestroy  unbindService ");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregisters the receiver from the same application-context manager that onCreate
        // registered it with. The countdown is cancelled last.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(this.userInfoReceiver);
        this.cancelTimeout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending ad reloads are dropped while the fragment is paused. onResume calls
        // scheduleAdLoad, which starts the 60 s wait again.
        this.timeoutHandler.removeMessages(ADS_RELOAD_MSG);

    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
        // The activity must be WlwxMain, or this cast throws before the flags are cleared.
        if(pendingTabSwitch) {
            ((WlwxMain)getActivity()).viewPager.setCurrentItem(1);
            pendingTabSwitch = false;
        }
        if(pendingRefresh){
            if ( SelectHistory.regions != null &&  SelectHistory.regions.size() > 0
                    && SelectHistory.selectedIndex >= 0 && SelectHistory.selectedIndex < SelectHistory.regions.size()) {
                setChoosedVpnText( SelectHistory.regions.get(SelectHistory.selectedIndex).getLocalizedName());
            }
            pendingRefresh = false;
        }
        // Resuming always restarts the reload wait, or stops it for VIP users.
        scheduleAdLoad();
    }

    @Override
    public void onResult(boolean isConnected) {
        if (destroyed) {
            return;
        }
        // isConnected is not used, and any result just posts a redraw. A missing activity makes
        // getActivity() return null, and the exception is printed.
        try {
            Log.i(LOG_TAG, "onResult");

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
       super.onStart();
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only a connected SS VPN is stopped, in either mode, as the connect button starts it in both.
     * The state becomes DISCONNECTING and the listener is told before the stop runs on a separate
     * thread. The allowance resets to 1800 s for the next connection.
     */
    public void stopVpn() {
        try {
            if (vpnType == VpnType.SS || isVpnConnected()) {
                initSsManager();
                if(this.ssVpnManager.isConnected()){
                    VpnManager manager = this.ssVpnManager;
                    manager.state = VpnState.DISCONNECTING;
                    VpnStatusListener listener = manager.listener;
                    if (listener != null) {
                        listener.onStatusChanged(VpnType.SS, VpnState.DISCONNECTING);
                    }
                    new Thread(new StopVpnTask(manager)).start();
                    this.timeOutSeconds = 1800;
                }
            } else {
                // In OPENVPN mode with SS not connected, nothing is stopped: a new
                // OpenConnectManager replaces the old one.
                initOpenVpnManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Unlike initSsManager, every call builds a new OpenConnectManager, replacing any earlier one.
     */
    public void initOpenVpnManager() {
        this.openConnectManager = new OpenConnectManager();
    }

    /**
     * Error codes reported through ResultCallback are not acted on here. Only onResult changes the
     * screen.
     */
    @Override
    public void onStatus(int errorCode) {

    }

    @Override
    public String getFragmentName() {
        return "WlwxVpnStateFragment";
    }
}
