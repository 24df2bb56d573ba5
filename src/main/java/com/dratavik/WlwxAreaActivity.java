/*
 * Presents the server lines from SelectHistory.regions in a tabbed list, narrows them per tab, and
 * writes the line the user taps back into SelectHistory before finishing. onCreate submits one
 * ping task per region to an eight-thread pool and prepares the rewarded-ad sources. It also
 * schedules the status banner to fade after ten seconds and registers a local receiver that
 * refilters the list when the servers-changed broadcast arrives. filterList rebuilds serverList,
 * the copy the adapter reads, so every refresh of the list goes through it. A tap is checked
 * against top-tier, rank and expired-account rules before SelectHistory is updated.
 */
package com.dratavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfigHandler;
import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.vpn.ActivityAdShowListener;
import app.vpn.AppUtil;
import app.vpn.PingUpdateListener;
import app.vpn.PrefsListStore;
import app.vpn.RewardedAdHelper;
import app.vpn.TabSelectionListener;
import app.vpn.HomeFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paivpn.ssandroid.R;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.dratavik.data.SavedSelectItem;

import app.ping.PingTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WlwxAreaActivity extends Activity {

    public TabLayout tabLayout;
    /**
     * Status banner that hideStatusTask fades out and then sets to GONE, ten seconds after
     * onCreate.
     */
    public View serverStatusText;
    /**
     * Runs hideStatusTask once; onDestroy cancels it so the task cannot fire after the activity is
     * gone.
     */
    public Timer hideStatusTimer;
    public TimerTask hideStatusTask;
    public RewardedAdHelper adManager;
    public ListView listView;
    /**
     * Flag bitmaps keyed by asset file name such as "US.png". The map is static, so loaded flags
     * outlive one activity instance; this class adds entries and never removes them.
     */
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * True when UserInfo.expirationDate lies in the past, computed once in onCreate; the item
     * click handler uses it to restrict which lines may be picked.
     */
    public boolean limitedAccount = false;
    /**
     * Index of the tab whose filter is current, so the servers-changed receiver can refilter with
     * the same tab.
     */
    public int selectedPosition = 0;
    /**
     * Eight threads run the per-region ping tasks concurrently; onDestroy calls shutdownNow, which
     * drops tasks still queued.
     */
    public ExecutorService pingExecutor = Executors.newFixedThreadPool(8);
    /**
     * Set only by the Unity load callbacks, so it stays false until a load finishes; showAdDialog
     * and its confirm button read it.
     */
    public boolean unityAdReady = false;
    public AdView adView;

    /**
     * The rows the adapter shows. filterList replaces it with a clone of SelectHistory.regions and
     * then removes entries from that clone, so the shared regions list is not altered.
     */
    public ArrayList<AppConfigHandler.Server> serverList = new ArrayList<>();

    /**
     * Attached to the rewarded ad before it is shown; only its b callback does any work, asking
     * adManager to load an ad.
     */
    public f2.j_2 adEventListener = new f2.j_2() {
        @Override
        public void a() {
        }

        @Override
        public void b() {
            adManager.loadAd();
        }

        @Override
        public void c(f2.a_2 adFailure) {

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {

        }
    };

    /**
     * Readiness comes from adManager, so adManager must have been set in onCreate before this is
     * called.
     */
    public boolean isAdmobReady() {
        boolean isLoaded = adManager.isAdLoaded();
        if (isLoaded) {
            Log.d("AD_Helper", "admob ready ");
            return true;
        }
        return false;
    }

    /**
     * The load is asynchronous: unityAdReady becomes true only when the success callback runs, and
     * any failure resets it to false.
     */
    public void loadUnityAd() {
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

    /**
     * Reads the entry at SelectHistory.selectedIndex, so it must run after the click handler has
     * stored the new index. Any exception, such as an out-of-range index, is printed and the
     * analytics event is skipped.
     */
    public void logSelectArea() {
        try {
            AppConfigHandler.Server item = SelectHistory.regions.get(SelectHistory.selectedIndex);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("selected_area", item.nameZh);
            bundle.putString("fastConnectIp", item.ip);
            firebaseAnalytics.logEvent("select_area", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless adManager reports a loaded ad. The listener is attached first, and then
     * the ad is shown with a callback that records a successful reward.
     */
    public void showAdmobReward() {
        if (adManager.isAdLoaded()) {
            v2.a_2 rewardedAd = adManager.rewardedAd;
            if (rewardedAd != null) {
                rewardedAd.b(adEventListener);
            }
            f2.n_2 rewardCallback = new f2.n_2() {
                    @Override
                    public void a(m3.n7 rewardItem) {
                        String type = rewardItem.d();
                        int rewardAmount = rewardItem.c();
                        Log.d("AD_Helper", "onUserEarnedReward  :" + type + " amount:" + rewardAmount);
                        // A positive amount stores the current time in epoch seconds as
                        // last_show_time. showAdDialog compares against this value to withhold the
                        // offer for thirty minutes. A zero or negative amount shows the skipped
                        // toast and stores nothing.
                        if(rewardAmount > 0) {
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            getSharedPreferences("show_ad_time", Context.MODE_PRIVATE).edit().putLong("last_show_time", seconds).apply();
                            Toast.makeText(WlwxAreaActivity.this, R.string.ad_complete, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WlwxAreaActivity.this, R.string.ad_skiped, Toast.LENGTH_LONG).show();
                        }
                    }
            };
            v2.a_2 readyAd = adManager.rewardedAd;
            if (readyAd != null) {
                readyAd.c(this, rewardCallback);
            } else {
                Log.d("AD_Helper", "The rewarded ad wasn't ready yet.");
            }
        }
    }

    /**
     * Returns true only when the offer dialog is shown, and the caller then abandons the line
     * selection. It returns false when neither ad source is ready or when the last reward is under
     * thirty minutes old.
     */
    public boolean showAdDialog() {
        int adState = 0;
        if (isAdmobReady()) {
            Log.d("AD_Helper", "admob ready ");
            adState = adState | 1;
        }

        if (unityAdReady) {
            Log.d("AD_Helper", "unity ready ");
            adState |= 1;
        }

        if(adState == 0) {
            Log.d("AD_Helper", "广告没有准备好");
            return false;
        }

        SharedPreferences settings = getSharedPreferences("show_ad_time", Context.MODE_PRIVATE);
        long lastShowTime = settings.getLong("last_show_time", 0);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        // Example: with last_show_time 1000 and now 2500, the difference is 1500, which is below
        // 1800, so no dialog is shown. A stored 0 from the default always passes this check.
        if(seconds - lastShowTime < 30 * 60) { //小于30分 不展示
            Log.d("AD_Helper", "小于30分 不展示");
            return false;
        }
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        localBuilder.setIcon(R.drawable.round_icon);
        localBuilder.setTitle(R.string.watch_video_title);
        localBuilder.setMessage(R.string.watch_video_first);
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Readiness is checked again at click time because it may have changed while the
                // dialog was open; if no source is ready any longer, the click does nothing.
                WlwxAreaActivity activity = WlwxAreaActivity.this;
                boolean admobState = activity.isAdmobReady();
                boolean unityState = activity.unityAdReady;
                // When both sources are ready, nextBoolean splits the choice evenly between AdMob
                // and Unity.
                if(admobState && unityState) {
                    Random random = new Random();
                    if(random.nextBoolean()) {
                        activity.showAdmobReward();
                    } else {
                        UnityAds.show(activity, "Rewarded_Android", new ActivityAdShowListener(activity));
                    }
                } else if(admobState) {
                    activity.showAdmobReward();
                } else if(unityState) {
                    UnityAds.show(activity, "Rewarded_Android", new ActivityAdShowListener(activity));
                }
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        localBuilder.setPositiveButton(R.string.confirm, ok);
        localBuilder.setNegativeButton(R.string.cancel, cancel);
        localBuilder.show();
        return true;
    }

    /**
     * Linear search by regionCode through the saved entries; objects of other types are skipped.
     * It returns 0 when the line was never saved, which places such lines last in the descending
     * sort below.
     */
    public long getSavedTimeStamp(ArrayList<Object> list, AppConfigHandler.Server line){
        for (Object item : list) {
            if(item instanceof SavedSelectItem) {
                SavedSelectItem savedItem = (SavedSelectItem)item;
                if(savedItem.regionCode == line.regionCode) {
                    return savedItem.timeStamp;
                }
            }
        }
        return 0;
    }

    /**
     * Tab index meaning, as the branches below apply it: 0 all lines, 1 only priority -2, 2 only
     * regionCode below 20, 3 everything except priority -2, 4 only lines saved in preferences,
     * ordered newest first. Any other index keeps every line.
     */
    public void filterList(int nIndex) {
        // Without loaded regions there is nothing to show, so the user is told to wait and the
        // activity closes on OK.
        if(SelectHistory.regions == null) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            localBuilder.setIcon(R.drawable.round_icon);
            localBuilder.setTitle(R.string.notice);
            localBuilder.setMessage(R.string.wait_server_load);
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            localBuilder.setPositiveButton("OK",ok);
            localBuilder.show();
            return;
        }
        int count = SelectHistory.regions.size();
        // When regions is empty the clone is skipped, so serverList keeps whatever it already
        // held.
        if (count > 0) {
            serverList = (ArrayList<AppConfigHandler.Server>) SelectHistory.regions.clone();
        }

        // Tab 0 shows the full clone unchanged and skips reading saved items.
        if(nIndex == 0) {
            lineAdapter.notifyDataSetChanged();
            return;
        }

        //把保存的线路都转出来
        ArrayList<Object> saveList = (new PrefsListStore(this.getApplicationContext())).loadList("saved_select_itmes", SavedSelectItem.class);
        // Walks backwards so that remove(index) only shifts elements that have already been
        // visited. count comes from regions, which equals serverList's size right after the clone.
        for(int index = count - 1; index >= 0; index--) {
            final AppConfigHandler.Server server = serverList.get(index);
            if(nIndex == 1) {
                if(server.getPriority() != -2) {
                    serverList.remove(index);
                }
            } else if(nIndex == 2) {
                if(server.regionCode >= 20) {
                    serverList.remove(index);
                }
            } else if(nIndex == 3) {
                if(server.getPriority() == -2) {
                    serverList.remove(index);
                }
            } else if(nIndex == 4) { //saved Lines
                boolean found = false;
                for (Object item : saveList) {
                    if(item instanceof SavedSelectItem) {
                        SavedSelectItem saved = (SavedSelectItem)item;
                        if(saved.regionCode == server.regionCode) {
                            found = true;
                            break;
                        }
                    }
                }
                if(!found) {
                    serverList.remove(index);
                }
            }
        }

        // most recently selected saved lines first
        if (nIndex == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            serverList.sort(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    AppConfigHandler.Server server1 = (AppConfigHandler.Server)o1;
                    AppConfigHandler.Server server2 = (AppConfigHandler.Server)o2;
                    long lastSelDate1 = getSavedTimeStamp(saveList, server1);
                    long lastSelDate2 = getSavedTimeStamp(saveList, server2);
                    // Descending by saved timestamp. Example: timestamps 500 and 300 return -1, so
                    // the 500 line comes first, and a line with no timestamp (0) sinks to the end.
                    return lastSelDate1 > lastSelDate2 ? -1 : (lastSelDate1 < lastSelDate2 ? 1 : 0);
                }
            });
        }
        lineAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the lines of the tab at index and remembers it as the current filter.
     */
    public void showTab(int index) {
        selectedPosition = index;
        filterList(index);
    }

    /**
     * Refilters with selectedPosition so the user stays on the same tab when the server list
     * reloads.
     */
    public BroadcastReceiver serverChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.paivpn.servers.changed")) {
                Toast.makeText(WlwxAreaActivity.this, R.string.server_loaded, Toast.LENGTH_LONG).show();
                filterList(selectedPosition);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both use the application context's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serverChangedReceiver);
        hideStatusTimer.cancel();
        // shutdownNow interrupts running pings and returns the tasks that never started; only
        // their count is logged.
        List<Runnable> queued = pingExecutor.shutdownNow();
        Log.d("WlwxAreaActivity", "mExService shutdown:" + queued.size());
    }

    public BaseAdapter lineAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads serverList live, so notifyDataSetChanged after filterList is enough for the
            // list to pick up a new filter.
            return serverList != null ? serverList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LineViewHolder holder;

            // A row view is inflated only when there is none to recycle; its holder is built once
            // and kept as the view's tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wlwx_line_item, parent, false);
                holder = new LineViewHolder(convertView);
                holder.lineIcon = (ImageView)convertView.findViewById(R.id.line_icon);
                holder.lineText = (TextView)convertView.findViewById(R.id.line_text);
                holder.lineSpeed = (TextView)convertView.findViewById(R.id.line_speed);
                holder.netLoadText = (TextView)convertView.findViewById(R.id.net_load);
                holder.lineSelectMark = (ImageView) convertView.findViewById(R.id.line_select_mark);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
                convertView.setTag(holder);
            }

            // An out-of-range position returns the row without binding any data.
            if(serverList == null || (position < 0 || position >= serverList.size()))
                return convertView;

            holder = (LineViewHolder) convertView.getTag();
            AppConfigHandler.Server item = serverList.get(position);
            int imageId = 0;
            // Priority ranges map to the mode badge: -2 and below is free, -1 through 1 is
            // free-trial, and 2 or above is VIP. Example: priority 1 gives server_freetry.
            if(item.getPriority() <= -2) {
                imageId = R.drawable.server_free;
            } else if(item.getPriority() <= 1) {
                imageId = R.drawable.server_freetry;
            } else {
                imageId = R.drawable.server_vip;
            }

            holder.modeIcon.setImageResource(imageId);
            // Flag asset name is the upper-cased country code plus ".png", with "auto" mapped to
            // "WW". Example: "us" gives "US.png".
            String lineFlagImage = item.country;
            if (lineFlagImage.equalsIgnoreCase("auto"))
                lineFlagImage = "WW";
            lineFlagImage = lineFlagImage.toUpperCase() + ".png";

            Bitmap bitmap = null;
            if (bitmapCache.containsKey(lineFlagImage)) {
                bitmap = bitmapCache.get(lineFlagImage);
            } else {
                bitmap = AppUtil.loadAssetBitmap(WlwxAreaActivity.this, lineFlagImage);
                // A failed load is not cached, so the asset is tried again the next time that flag
                // is needed.
                if (bitmap != null)
                    bitmapCache.put(lineFlagImage, bitmap);
            }
            holder.lineIcon.setImageBitmap(bitmap);
            holder.lineText.setText("" + item.getLocalizedName());
            int color = R.color.green;
            // A load of -1 shows the failure text in the error colour, 0 leaves the text blank,
            // and any other value shows the OK text in green.
            if(item.load == -1) {
                holder.lineSpeed.setText(R.string.server_status_fail);
                color = R.color.error_text;
            } else if (item.load == 0) {
                holder.lineSpeed.setText("");
            } else {
                holder.lineSpeed.setText(R.string.server_status_ok);
            }
            holder.lineSpeed.setTextColor(getResources().getColor(color));

            holder.netLoadText.setVisibility(View.GONE);

            // The selected mark compares the row's position in regions, found through indexOf and
            // thus equals, with SelectHistory.selectedIndex, so the filtered position does not
            // matter.
            if (SelectHistory.regions.indexOf(item) == SelectHistory.selectedIndex) {
                holder.lineSelectMark.setImageResource(R.drawable.line_selected);
            }
            else {
                holder.lineSelectMark.setImageResource(R.drawable.line_select);
            }

            return convertView;
        }
    };

    public View rootView;
    public LayoutInflater inflater;

    /**
     * Holder stored in a ListView row's tag; extending RecyclerView.ViewHolder only supplies the
     * itemView constructor. getView fills its fields.
     */
    public static class LineViewHolder extends RecyclerView.ViewHolder {
        public ImageView lineIcon;
        public TextView lineText;
        public TextView lineSpeed;
        public TextView netLoadText;
        public ImageView lineSelectMark;
        public ImageView modeIcon;
        public LineViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pings start before the layout is built. Lines with priority below 1 use freeQuickPort
        // and all others use vipQuickPort; only the last task gets true as its third argument.
        if(SelectHistory.regions != null && SelectHistory.regions.size() >= 1) {
            try {
                final int count = SelectHistory.regions.size();
                int index = 0;
                for(; index < count; index++) {
                    final AppConfigHandler.Server item = SelectHistory.regions.get(index);
                    int port = (item.getPriority() < 1)? AppConfigHandler.freeQuickPort : AppConfigHandler.vipQuickPort;
                    PingTask pingTask = new PingTask(item, port, (index == count - 1), new PingUpdateListener(this));
                    pingExecutor.submit(pingTask);
                    Log.e("WlwxAreaActivity", "mExService submit ping:" + pingTask.server.ip + " :" + pingTask.result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("WlwxAreaActivity", "startPingTest but showList empty");
        }

        loadUnityAd();

        Application application = getApplication();
        if (application instanceof MyApplication) {
            // adManager is only assigned when the application is MyApplication; otherwise it stays
            // null and the AdMob paths would fail.
            adManager = ((MyApplication) application).adHelper;
        }

        // The window feature has to be requested before setContentView; the platform rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wlwx_line);
        adView = findViewById(R.id.ad_view);
        rootView = findViewById(R.id.root_view);

        adView.setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(WlwxAreaActivity.this));

        serverStatusText = findViewById(R.id.server_status_text);
        // The task runs on the Timer's own thread, so the animation is started through
        // runOnUiThread. The 500 ms fade is followed by GONE so the banner stops taking up layout
        // space.
        hideStatusTask = new TimerTask() {
            @Override
            public void run() {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        serverStatusText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serverStatusText.startAnimation(anim);
                    }
                });
            }
        };
        hideStatusTimer = new Timer();
        hideStatusTimer.schedule(hideStatusTask, 10000);

        inflater = LayoutInflater.from(this);
        String netLoadStr = getResources().getString(R.string.wlwx_net_load);
        String strNolimt = getResources().getString(R.string.line_nolimit);
        String strFree = getResources().getString(R.string.line_free);
        String strYear = getResources().getString(R.string.line_year);

        // an account whose expiration date has already passed is limited
        String expirTime = UserInfo.expirationDate;
        // An account counts as expired only when the date is present and, once converted from GMT
        // to local time, lies before now.
        Boolean expired = expirTime != null && expirTime != "" && AppUtil.isBeforeNow(AppUtil.convertGmtToLocal(expirTime));
        limitedAccount = (expired);
        ImageButton backBtn = (ImageButton) findViewById(R.id.wlwx_line_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.line_listview);
        listView.setAdapter(lineAdapter);

        // Shows the all-lines tab first, before the receiver is registered.
        filterList(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.paivpn.servers.changed");//只有持有相同的action的接受者才能接收此广播
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(serverChangedReceiver, filter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppConfigHandler.Server item = null;
                    if (serverList != null && (position >= 0 && position < serverList.size())) {
                        item = serverList.get(position);
                    }

                    if (item != null) {
                        // Checks run in order: top-tier lines are refused outright, a user rank
                        // below the line's priority gets the VIP-only notice, and an expired
                        // account may only take no_limit or auto lines. Example: rank 1 against
                        // priority 2 shows only_for_vip.
                        int currentPriority = UserInfo.currentRank();
                        int priority = item.getPriority();
                        if (item.isTopTier()) {
                            Toast toast = Toast.makeText(WlwxAreaActivity.this, "专线线路仅用于游戏模式", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        } else if (currentPriority < priority) {
                            AlertDialog.Builder localBuilder = new AlertDialog.Builder(WlwxAreaActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            localBuilder.setIcon(R.drawable.round_icon);
                            localBuilder.setTitle(R.string.notice);
                            localBuilder.setMessage(R.string.only_for_vip);
                            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is left for HomeFragment to act on after this
                                    // activity finishes.
                                    HomeFragment.pendingTabSwitch = true;
                                    finish();
                                }
                            };
                            localBuilder.setPositiveButton("OK", ok);
                            localBuilder.show();
                            return;
                        }

                        if (limitedAccount && !item.type.equals("no_limit") && !item.country.equalsIgnoreCase("auto")) {
                            AlertDialog.Builder localBuilder = new AlertDialog.Builder(WlwxAreaActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            localBuilder.setIcon(R.drawable.round_icon);
                            localBuilder.setTitle(R.string.notice);
                            localBuilder.setMessage(R.string.account_need_buy);
                            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HomeFragment.pendingTabSwitch = true;
                                    finish();
                                }
                            };

                            localBuilder.setPositiveButton("OK", ok);
                            localBuilder.show();
                            return;
                        }

                        // An expired account choosing a no_limit line is first offered a rewarded
                        // ad; if the dialog appears, the tap ends here and the user must tap
                        // again.
                        if (limitedAccount && item.type.equals("no_limit")) {
                            if(showAdDialog()) {
                                return;
                            }
                        }

                        HomeFragment.pendingRefresh = true;

                        // serverList is a filtered and possibly reordered copy, so the tapped
                        // position is mapped back to its index in regions by regionCode. If no
                        // match is found, the code falls back to index 0 and logs an error.
                        int index = -1;
                        int size = SelectHistory.regions.size();
                        AppConfigHandler.Server targetItem = serverList.get(position);
                        for (int i = 0; i < size; i++) {
                            AppConfigHandler.Server region = SelectHistory.regions.get(i);
                            if (region.regionCode == targetItem.regionCode) {
                                index = i;
                                break;
                            }
                        }

                        if(index == -1) {
                            index = 0;
                            Log.e("WlwxAreaActivity", "position2SelectItem ERROR");
                        }

                        // Both selectedIndex and lastIndex take the new index before it is logged
                        // and saved, since logSelectArea reads selectedIndex.
                        SelectHistory.selectedIndex = index;
                        SelectHistory.lastIndex = index;
                        Log.d("WlwxAreaActivity", "selectitem  click item  :" + position);
                        logSelectArea();
                        SelectHistory.saveSelectedItem(WlwxAreaActivity.this);
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure during selection keeps the activity open and shows a short error
                    // toast.
                    e.printStackTrace();
                    Toast toast = Toast.makeText(WlwxAreaActivity.this, "Select line error!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


    }
}
