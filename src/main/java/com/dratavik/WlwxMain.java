/*
 * Hosts the main tabbed screen: onCreate wires the feedback and in-app review views, builds a
 * non-cancelable loading dialog, loads server configuration from a saved or bundled encrypted
 * copy, starts a version check and registers a broadcast receiver. Each onStart calls initView,
 * which builds the pager of home, buy and account fragments once per instance, guarded by
 * hasInitView. The static homeFragment is shared with the receiver and with onVpnRegionsLoaded,
 * which dismisses the loading dialog and refreshes the home page. maybeFetchConfig coordinates a
 * remote config download through the static loading and configLoaded flags in AppConfigHandler.
 */
package com.dratavik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.config.AppConfigHandler;
import app.config.VersionChecker;
import app.config.WlwxLoginHandler;

import app.vpn.AboutFragment;
import app.vpn.AccountFragment;
import app.vpn.AppUtil;
import app.vpn.BuyFragment;
import app.vpn.ChooseRegionCallback;
import app.vpn.NoOpRunnable;
import app.vpn.PagesAdapter;
import app.vpn.ReviewCompleteListener;
import app.vpn.UrlLauncher;
import app.vpn.HomeFragment;
import app.vpn.WlwxTabListener;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paivpn.ssandroid.R;

import review.ReviewClient;
import review.ReviewError;
import review.ReviewRequestTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import tasks.DefaultExecutors;
import tasks.ListenerEntry;
import tasks.PendingTask;
import tasks.TaskResult;

import app.events.EventSink;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpClient;
import crypto.CryptoUtil;

public class WlwxMain extends AppCompatActivity {
  public AppConfigHandler serverConfigManager;

  private static final String LOG_TAG = "WlwxMain";
  public Dialog loadingDialog;

  public TabLayout tabLayout;
  public ViewPager2 viewPager;

  public FirebaseAnalytics analytics;

  /**
   * Index-aligned with tabTitleResIds, tabIconResIds and the fragment order in initView: index 0
   * is the home fragment, 1 the buy fragment, 2 the account fragment.
   */
  public String[] tabTitles = new String[] {
      "CONNECT", "VIP", "ACCOUNT"
  };

  public int[] tabTitleResIds = new int[] {
      R.string.wlwx_tab_connect,
      R.string.wlwx_tab_buy,
      R.string.wlwx_tab_account,
  };

  public int[] tabIconResIds = new int[] {
      R.drawable.pai_tab_conect,
      R.drawable.pai_tab_buy,
      R.drawable.pai_tab_account,
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only logs; the result itself is handled by super and any fragments it forwards to.
    Log.d(LOG_TAG, "onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 重写物理返回键，确认后直接返回桌面
   */
  @Override
  public void onBackPressed() {
    // Back does not finish the activity directly; it asks for confirmation first, and cancel
    // leaves everything as it was.
    AlertDialog.Builder builder = new AlertDialog.Builder(WlwxMain.this, AlertDialog.THEME_HOLO_LIGHT);
    builder.setIcon(R.drawable.round_icon);
    builder.setTitle(R.string.sure_exit);
    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        WlwxMain currentActivity = WlwxMain.this;
        boolean success = false;
        try {
          Intent homeIntent = new Intent(Intent.ACTION_MAIN);
          homeIntent.addCategory(Intent.CATEGORY_HOME);
          // If no home activity resolves, resolveInfo is null and the next line throws; the catch
          // below turns that into the fallback path.
          ResolveInfo resolveInfo = currentActivity.getPackageManager().resolveActivity(homeIntent, 0);
          ActivityInfo activityInfo = resolveInfo.activityInfo;

          Intent start = new Intent(Intent.ACTION_MAIN);
          start.addCategory(Intent.CATEGORY_LAUNCHER);
          // Starts the resolved home activity explicitly by package and class name, which sends
          // the app to the background without finishing it.
          start.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
          currentActivity.startActivity(start);
          success = true;
        } catch (Exception ex) {
          Log.e(LOG_TAG, ex.getMessage());
        }
        // Only when launching home failed does it fall back to the dispatcher's normal back
        // handling.
        if (!success) {
          currentActivity.getOnBackPressedDispatcher().onBackPressed();
        }
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    builder.show();
  }
  /**
   * Set at the end of initView so that repeated onStart calls and onVpnRegionsLoaded do not build
   * a second adapter.
   */
  public boolean hasInitView = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Window features must be requested before content is added, so this has to come before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wlwx_main);

    analytics = FirebaseAnalytics.getInstance(this);

    TextView kefu = findViewById(R.id.main_kefu);
    kefu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtil.sendFeedbackEmail(WlwxMain.this);
      }
    });

    View webView = findViewById(R.id.main_web);
    webView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // request the in-app review flow
        Context context = view.getContext();
        Context appContext = context.getApplicationContext();
        // Prefers the application context so the review client does not hold on to this activity.
        Context reviewContext = appContext != null ? appContext : context;
        ReviewClient reviewClient = new ReviewClient(reviewContext);
        new Handler(Looper.getMainLooper());
        EventSink logger = ReviewClient.logger;
        logger.info("requestInAppReview (%s)", reviewClient.packageName);
        TaskResult task;
        // Without a service connection the task is failed at once with error code -1; otherwise
        // the request is posted and the pending task's result is used.
        if (reviewClient.serviceConnection == null) {
          logger.error("Play Store app is either not installed or not the official version");
          ReviewError error = new ReviewError(-1);
          task = new TaskResult<>();
          task.fail(error);
        } else {
          PendingTask pending = new PendingTask();
          reviewClient.serviceConnection.post(new ReviewRequestTask(reviewClient, pending, pending), pending);
          task = pending.task;
        }
        ReviewCompleteListener listener = ReviewCompleteListener.INSTANCE;
        Executor executor = DefaultExecutors.DEFAULT;
        // The listener is queued on the default executor and then notifyListeners runs, so a task
        // that already failed above still reaches the listener.
        task.listeners.enqueue(new ListenerEntry(executor, listener));
        task.notifyListeners();
      }
    });

    // inflate the layout and do whatever
    LayoutInflater mLayoutInflater = LayoutInflater.from(this);
    View mView = mLayoutInflater.inflate(R.layout.wlwx_loading_dialog, null);
    FrameLayout dialogView = mView.findViewById(R.id.dialog_view);
    ImageView imgView = mView.findViewById(R.id.loading_img);
    TextView msgTv = mView.findViewById(R.id.loading_text);
    Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.load_animation);
    LinearInterpolator lin = new LinearInterpolator();
    operatingAnim.setInterpolator(lin);
    imgView.startAnimation(operatingAnim);
    msgTv.setText(R.string.loading_msg);
    // The dialog is only built here; it cannot be dismissed by the user, and onVpnRegionsLoaded
    // dismisses it once regions arrive.
    loadingDialog = new Dialog(this, R.style.loading_dialog);
    Window dialogWindow = loadingDialog.getWindow();
    dialogWindow.setDimAmount(0.8f);
    loadingDialog.setCancelable(false);
    loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    Thread dummyThread = new Thread(new NoOpRunnable());
    dummyThread.start();
    // 1. init vpn config from the saved copy, or from the bundled asset if none is saved
    serverConfigManager = new AppConfigHandler(this);
    // Clears the entries kept in the older v2 and v3 preference files; commit writes
    // synchronously, so they are gone before the v4 read below.
    SharedPreferences.Editor editor_v2 = serverConfigManager.activity.getSharedPreferences(
        "saved_servers_v2", MODE_PRIVATE)
        .edit();
    editor_v2.remove("saved_servers_v2");
    editor_v2.commit();

    SharedPreferences.Editor editor_v3 = serverConfigManager.activity.getSharedPreferences(
        "saved_servers_v3", MODE_PRIVATE)
        .edit();
    editor_v3.remove("saved_servers_v3");
    editor_v3.commit();

    AssetManager assets = serverConfigManager.activity.getResources().getAssets();
    try {
      SharedPreferences settings = serverConfigManager.activity
          .getSharedPreferences(
              "saved_servers_v4", MODE_PRIVATE);
      // An empty saved value means no copy was stored yet, so the bundled asset is read instead; a
      // saved copy always takes precedence.
      String filejson = settings.getString("saved_servers_v4", "");
      if (filejson.isEmpty()) {
        InputStream input = assets.open("1_server_encryptded.txt");
        int length = input.available();
        // The buffer is sized from available() and filled by a single read, then decoded with the
        // platform default charset.
        byte[] buffer = new byte[length];
        input.read(buffer);
        input.close();
        filejson = new String(buffer);
        Log.i("HttpHelper-WlwxAppConf", "ret : " + filejson.length());
      }
      // Both sources go through the same decrypt step, so the saved copy is expected in the same
      // encrypted form as the asset.
      String decparams = CryptoUtil.decrypt(filejson);
      try {
        JSONObject resJson = new JSONObject(decparams);
        serverConfigManager.applyConfig(resJson);
      } catch (JSONException e) {
        Log.d("Error", e.toString());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // 2. request version
    VersionChecker mChecker = new VersionChecker(this);
    mChecker.requestVersion();

    // Get the action bar
    ActionBar actionBar = getSupportActionBar();
    // setDisplayOptions(options, mask) changes only the masked bits: this turns the home flag on,
    // and the next call clears only the title flag.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
    actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

    // hide() acts only while the action bar is visible, so a second call changes nothing.
    actionBar.hide();

    AppUtil.getOrCreateUuid(this);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction(NET_CHANGE);
    // The receiver listens for both actions, but onReceive acts only on NET_CHANGE; it is
    // unregistered in onDestroy.
    registerReceiver(mNetReceiver, intentFilter);
  }

  /**
   * Static so the receiver and other code can reach the current home page; set in initView and
   * cleared in onDestroy.
   */
  public static HomeFragment homeFragment;

  private static final String NET_CHANGE = "wlwx_pay_wechat";

  public BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.i(LOG_TAG, "mNetReceiver action : " + action);
      try {
        // A null action would throw here and be swallowed by the catch, as would any failure in
        // the refresh.
        if (action.equals(NET_CHANGE)) {
          if (homeFragment != null) {
            Log.i(LOG_TAG, "refreshData ");

            // Re-requests user info through the home fragment, passing a callback bound to that
            // same fragment.
            homeFragment.userInfoHandler.requestUserInfo(new ChooseRegionCallback(homeFragment));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // Clears the static login flag when the screen is destroyed; if unregisterReceiver throws,
      // the following line is skipped and homeFragment stays set.
      WlwxLoginHandler.loggedIn = false;
      unregisterReceiver(mNetReceiver);
      homeFragment = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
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
  public void onStart() {
    super.onStart();
    // Runs on every start, but initView returns early after its first complete run.
    initView();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  public void initView() {
    Log.i(LOG_TAG, "InitView call ");
    if (hasInitView) {
      Log.i(LOG_TAG, "InitView call BUT hasInitView");
      return;
    }
    viewPager = findViewById(R.id.pager);
    tabLayout = findViewById(R.id.tab_layout);

    ArrayList<Fragment> fragmentList = new ArrayList<>();

    // The fragment is created here and also published through the static field before the adapter
    // is attached.
    homeFragment = new HomeFragment();
    AccountFragment acctFragment = new AccountFragment();
    AboutFragment aboutFragment = new AboutFragment();
    BuyFragment buyFragment = new BuyFragment();

    fragmentList.add(homeFragment);
    fragmentList.add(buyFragment);
    fragmentList.add(acctFragment);

    PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager(), getLifecycle(), fragmentList);
    viewPager.setAdapter(adapter);
    // With three pages the limit is 2, so every page stays alive next to the current one instead
    // of being recreated when swiped back to.
    viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
    new TabLayoutMediator(tabLayout, viewPager, new WlwxTabListener(this)).attach();

    hasInitView = true;
  }

  public void maybeFetchConfig(float version) {
    // Fetches only for a newer version with no fetch running and none finished: with configVersion
    // 1.5, a call with 2.0 fetches if both flags are false, logs a warning if either is true, and
    // 1.5 itself does nothing.
    if (version > AppConfigHandler.configVersion) {
      if (!AppConfigHandler.loading && !AppConfigHandler.configLoaded) {
        if (!AppConfigHandler.configLoaded) {
          // The flag is raised before the request starts, so a second call arriving meanwhile
          // takes the warning branch instead of fetching again.
          AppConfigHandler.loading = true;
          // The full URL is the base from UrlLauncher followed by the handler's configUrl, and the
          // handler receives the response.
          HttpClient.get(UrlLauncher.getConfigUrl() + serverConfigManager.configUrl, serverConfigManager);
        }
      } else {
        Log.w("HttpHelper-WlwxAppConf", "getConfig return ,isGetingConfig : " + AppConfigHandler.loading
            + " hasGetConfig " + AppConfigHandler.configLoaded);
      }
    }
  }

  public void onVpnRegionsLoaded() {
    // runOnUiThread executes at once when already on the main thread and otherwise posts, so the
    // view work below always happens on the main thread.
    WlwxMain.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // initView runs here only when the dialog was still showing; otherwise onStart is relied
          // on to have built the pager.
          if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            initView();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Reveals the time and description areas, hides the network error view, then picks a
        // region before redrawing the home page.
        if (homeFragment != null) {
          Log.w(LOG_TAG, "NotifyVpnRegionsJosnLoad chooseDefaultRegionAndUpdateUI");

          homeFragment.timeLayout.setVisibility(View.VISIBLE);
          homeFragment.desLayout.setVisibility(View.VISIBLE);
          homeFragment.netErrorView.setVisibility(View.GONE);
          homeFragment.autoChooseRegion();
          homeFragment.updateView();
        }
      }
    });
  }

  public void logSelectContent(String id, String name) {
    try {
      Bundle bundle = new Bundle();
      // The event carries one parameter whose key is the id argument and whose value is the name;
      // any logging failure is swallowed.
      bundle.putString(id, name);
      analytics.logEvent("select_content", bundle);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
