/*
 * Lets the user switch apps on or off in a searchable list and keeps the set of switched-off apps
 * between visits. onCreate reads the saved semicolon-joined package names into selectedPackages
 * and restores the last state of the all-apps switch. It then shows a loading dialog and starts
 * LoadAppsTask on a new thread. That task builds AppEntry rows from installed non-system packages,
 * or from launcher activities when it finds none, and hands them to a new AppAdapter on the UI
 * thread. Row taps, row switches and the all-apps switch update both AppEntry.checked and
 * selectedPackages, and onPause writes selectedPackages back to preferences.
 */
package com.dratavik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.vpn.AppEntry;
import app.vpn.SelectedFirstComparator;
import app.vpn.SelectedFirstSorter;

import com.paivpn.ssandroid.R;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WlwxAppSelect extends Activity {
    public String logTag = "WlwxAppSelect";
    /**
     * The adapter stays null until LoadAppsTask sets it on the UI thread; the search watcher and
     * onSelOrDeselectAll check for null before using it.
     */
    public AppAdapter adapter;
    public ListView appListView;
    public Switch selectSwitch;
    /**
     * Holds the packages whose switch is off. An entry here gets checked 0 and shows unchecked;
     * every other app gets checked 1 and shows checked.
     */
    public ArrayList<String> selectedPackages = new ArrayList();
    public TextView titleView;
    /**
     * Built in onCreate while no adapter exists; the load task dismisses it once the rows arrive,
     * and onDestroy dismisses it again.
     */
    public Dialog loadingDialog;

    /**
     * Loads the installed non-system apps; returns null if none are found.
     */
    public static ArrayList loadInstalledApps(WlwxAppSelect activity) {
        PackageManager packageManager = activity.getPackageManager();
        SharedPreferences preferences = activity.getSharedPreferences(
                "saved_app_list_v2", MODE_PRIVATE);

        // appListAll holds the result. packages_user collects the candidate PackageInfo objects,
        // and packages_loaded holds the names already seen, so a package reported twice is logged
        // and skipped.
        ArrayList appListAll = new ArrayList();
        ArrayList packages_user = new ArrayList();
        ArrayList packages_loaded = new ArrayList();
        try {

            // The flags ask for activity and service details with each PackageInfo, but the code
            // below reads only packageName and applicationInfo.
            List<PackageInfo> packageInfoList = activity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            for (PackageInfo packageInfo : packageInfoList) {
                String packageName = packageInfo.packageName;
                if (packages_loaded.contains(packageName)) {
                    Log.e(activity.logTag, packageName + " 已经存在列表中了");
                } else {
                    packages_loaded.add(packageName);
                    boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
                    boolean isSystemUpdateApp = ((packageInfo.applicationInfo.flags
                            & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1);
                    //非系统app
                    if (!isSystemApp && !isSystemUpdateApp) {
                        packages_user.add(packageInfo);
                    }
                }
            }
        } catch (Throwable e) {
            // A failure while listing is printed, and the packages gathered before it are kept.
            e.printStackTrace();
        }
        // Null, not an empty list, is what tells LoadAppsTask to fall back to loadLaunchableApps.
        if (packages_user.size() == 0) {
            return null;
        }
        int totalApp = packages_user.size();
        String selfPackage = activity.getPackageName();
        Log.d(activity.logTag, "packages in total   " + totalApp);
        int loaded = 0;
        for (int i = 0; i < totalApp; i++) {
            final PackageInfo src = (PackageInfo) packages_user.get(i);
            AppEntry dest = new AppEntry();

            // packageName is set before loadLabel runs, so a failed label still leaves a usable
            // package name next to the placeholder label.
            try {
                dest.packageName = src.packageName;
                CharSequence tempLabel = src.applicationInfo.loadLabel(packageManager);
                dest.label = String.valueOf(tempLabel);
            } catch (Exception e) {
                Log.e(activity.logTag, "loadIcon loadLabel:" + e.getMessage());
                dest.label = "loading...";
            }
            // A failed icon load gets a fully transparent placeholder. On OutOfMemoryError the
            // icon field is not assigned at all, and the row is still added.
            try {
                dest.icon = src.applicationInfo.loadIcon(packageManager);
            }catch (Exception e) {
                Log.e(activity.logTag, "loadIcon error:" + e.getMessage());
                dest.icon = new ColorDrawable(Color.argb(0, 0, 0, 0));
            }catch (OutOfMemoryError e) {
                Log.e(activity.logTag, "loadIcon OutOfMemoryError:" + e.getMessage());
            }

            // checked marks state: 0 for a package in the saved list, 1 for all others.
            if (activity.selectedPackages.contains(dest.packageName)) {
                dest.checked = 0;
                Log.d(activity.logTag, "disselect : " + dest.packageName);
            } else {
                dest.checked = 1;
                Log.d(activity.logTag, "select : " + dest.packageName);
            }

            // Note: don't add our own application to the list
            if (!dest.packageName.equals(selfPackage)) {
                // containsPackage scans the list built so far, so building n rows takes up to
                // about n*n/2 name comparisons.
                if (!containsPackage(appListAll, dest)) {
                    appListAll.add(dest);
                    Log.d(activity.logTag, "add pkgName : " + dest.packageName);
                    loaded++;
                } else {
                    Log.d(activity.logTag, "duplicate pkgName : " + dest.packageName);
                }
            }
            if (loaded % 10 == 0) {
                Log.d(activity.logTag, "load 10 apps");
            }
        }

        // The order comes from SelectedFirstComparator, which is given the activity;
        // Collections.sort sorts the returned list in place.
        Collections.sort(appListAll, new SelectedFirstComparator(activity));

        return appListAll;
    }

    /**
     * Fallback source: every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER. An app with
     * two launcher activities yields two ResolveInfo entries with the same package name, and
     * containsPackage drops the second one. No system-app test is applied here.
     */
    public static ArrayList loadLaunchableApps(WlwxAppSelect activity) {
        PackageManager packageManager = activity.getPackageManager();

        ArrayList appListAll = new ArrayList();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appPackageList = activity.getPackageManager().queryIntentActivities(mainIntent, 0);

        int totalApp = appPackageList.size();
        String selfPackage = activity.getPackageName();
        Log.d(activity.logTag, "packages in total   " + totalApp);
        int loaded = 0;
        for (int i = 0; i < totalApp; i++) {
            final ResolveInfo src = appPackageList.get(i);
            AppEntry dest = new AppEntry();
            try {
                ApplicationInfo applicationInfo = src.activityInfo.applicationInfo;
                dest.packageName = applicationInfo.packageName;
                CharSequence tempLabel = applicationInfo.loadLabel(packageManager);
                dest.label = String.valueOf(tempLabel);
            } catch (Exception e) {
                Log.e(activity.logTag, "loadIcon loadLabel:" + e.getMessage());
                dest.label = "loading...";
            }
            try {
                dest.icon = src.activityInfo.applicationInfo.loadIcon(packageManager);
            } catch (Exception e) {
                Log.e(activity.logTag, "loadIcon error:" + e.getMessage());
                dest.icon = new ColorDrawable(Color.argb(0, 0, 0, 0));//设置颜色，设置icon占位
            } catch (OutOfMemoryError e) {
                Log.e(activity.logTag, "loadIcon OutOfMemoryError:" + e.getMessage());
            }

            // Same rule as in loadInstalledApps: a name in the saved list gives checked 0, and any
            // other name gives 1.
            if (activity.selectedPackages.contains(dest.packageName)) {
                dest.checked = 0;
                Log.d(activity.logTag, "disselect  : " + dest.packageName);
            } else {
                dest.checked = 1;
                Log.d(activity.logTag, "select : " + dest.packageName);
            }
            // Note: don't add our own application to the list
            if (!dest.packageName.equals(selfPackage)) {
                if (!containsPackage(appListAll, dest)) {
                    appListAll.add(dest);
                    loaded++;
                } else {
                    Log.d(activity.logTag, "duplicate pkgName : " + dest.packageName);
                }
            }
            if (loaded % 10 == 0) {
                Log.d(activity.logTag, "load 10 apps");
            }
        }
        // This list is sorted with SelectedFirstSorter, not with the comparator used for installed
        // apps.
        Collections.sort(appListAll, new SelectedFirstSorter(activity));

        return appListAll;
    }

    /**
     * Checks whether the package of dest is already in the list.
     */
    public static boolean containsPackage(ArrayList<AppEntry> newAppList,
                                   AppEntry dest) {
        // Entries are compared by packageName only, so two entries for one package count as the
        // same even if their labels differ. An empty list returns false.
        for (AppEntry current : newAppList) {
            if (current.packageName.equals(dest.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the package to or removes it from the saved selection.
     *
     * @param select      是否选中
     */
    public void setAppSelected(String packageName, boolean select) {
        // Keeps selectedPackages free of repeats: selecting a name that is already there does
        // nothing, and deselecting removes its single copy. Starting from [a], select a leaves
        // [a], select b gives [a, b], and deselect a then gives [b].
        if (select) {
            if (selectedPackages.contains(packageName)) {
                return;
            }
            selectedPackages.add(packageName);
        } else {
            if (selectedPackages.contains(packageName)) {
                selectedPackages.remove(packageName);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because a window feature has to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wlwx_app_list);
        View back = findViewById(R.id.wlwx_app_back);

        selectSwitch = findViewById(R.id.switch_button);
        SharedPreferences preferences = getSharedPreferences(
                "last_switch_status", MODE_PRIVATE);
        // Defaults to true, so on the first visit the all-apps switch starts on.
        boolean last_switch_status = preferences.getBoolean("last_switch_status", true);
        selectSwitch.setChecked(last_switch_status);

        // Cleared first so that a re-created activity does not add the saved names a second time.
        selectedPackages.clear();
        SharedPreferences selected = getSharedPreferences("saved_app_list_v2", MODE_PRIVATE);
        String s = selected.getString("selected_pkgs", "");
        // The empty check is needed because splitting an empty string on ';' gives one empty name,
        // which would then be kept as a package. A saved "a;b" gives [a, b].
        if (!s.isEmpty()) {
            String[] split = s.split(";");
            for (String packageName : split) {
                selectedPackages.add(packageName);
            }
        }
        Log.d(logTag, "readListFromSave :" + selectedPackages.size());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title1);
        String boost = getString(R.string.app_boost_list);
        String title = getString(R.string.app_boost_list_title);
        // The colored span skips the two characters of ", " between the two parts. With a boost
        // string of 4 characters, the red range starts at index 6 and runs for the length of
        // title.
        SpannableString spannableString = new SpannableString(boost + ", " + title);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        spannableString.setSpan(colorSpan, boost.length() + 2, boost.length() + 2 + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        spannableString.setSpan(colorSpan1, boost.length() + 2, boost.length() + 2 + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
        EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filter runs AppFilter.performFiltering off the UI thread and then runs
                    // publishResults on it; publishResults swaps filteredApps and redraws the
                    // list.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        appListView = findViewById(R.id.app_list);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows in filteredApps, the list the adapter shows, not rows in
                // allApps.
                AppEntry item = adapter.filteredApps.get(position);
                if (item != null) {
                    // Tapping a row flips checked. Going to 0 adds the package to the saved list;
                    // going to 1 removes it.
                    if (item.checked == 1) {
                        item.checked = 0;
                        setAppSelected(item.packageName, true);
                    } else {
                        item.checked = 1;
                        setAppSelected(item.packageName, false);
                    }
                    if (adapter != null) {
                        // Redraws the list so this row's switch matches the new checked value.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // adapter is null until a load finishes, so this starts a load while the dialog covers the
        // screen.
        if (adapter == null) {
            if (loadingDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.wlwx_loading_normal_dialog, null);
                //加载布局
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_small_view);
                ImageView spaceshipImage = (ImageView) view.findViewById(R.id.loading_small_img);
                //加载动画
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.load_animation);
                //使用ImageView显示动画
                hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
                spaceshipImage.startAnimation(hyperspaceJumpAnimation);
                //创建自定义样式dialog
                loadingDialog = new Dialog(this, R.style.loading_dialog);
                //dialog背景颜色
                loadingDialog.getWindow().setDimAmount(0.6f);//0~1 float
                //是否可以按“返回键”消失
                loadingDialog.setCancelable(true);
                loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            loadingDialog.show();
            // The load runs on a plain thread, and its result reaches the views only through
            // runOnUiThread.
            new Thread(new LoadAppsTask()).start();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Writing on each pause keeps the set of switched-off apps after the user leaves. The
        // names are joined with ';', so [a, b, c] is stored as a;b;c and an empty list as an empty
        // string, which onCreate reads back as no entries.
        SharedPreferences selected = getSharedPreferences("saved_app_list_v2", MODE_PRIVATE);
        SharedPreferences.Editor editor = selected.edit();
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (String s : selectedPackages) {
            // The first name is added without a separator, so the string never starts with ';'.
            if (first) {
                first = false;
                stringBuilder.append(s);
                continue;
            }
            stringBuilder.append(";"+s);
        }
        Log.d(logTag, "selected_pkgs:" + stringBuilder.toString());
        editor.putString("selected_pkgs", stringBuilder.toString());
        editor.commit();
        editor.apply();
    }

    /**
     * Loads the rows off the UI thread: installed non-system apps first, and launcher apps only if
     * that call returned null. Creating the adapter and calling setAdapter are posted to the UI
     * thread, because views may only be touched there.
     */
    public class LoadAppsTask implements Runnable {
        @Override
        public void run() {
            try {
                final ArrayList appsAfterFilter = loadInstalledApps(WlwxAppSelect.this);
                final ArrayList apps = appsAfterFilter == null ?
                        loadLaunchableApps(WlwxAppSelect.this) : appsAfterFilter;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // adapter is assigned on the UI thread, the same thread where the
                            // search watcher and the click handlers read it.
                            adapter = new AppAdapter(apps);
                            appListView.setAdapter(adapter);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on rows currently shown, so during a search hidden apps keep their state. Switch
     * on gives every shown app checked 1 and removes it from the saved list; off gives checked 0
     * and adds it.
     */
    public void onSelOrDeselectAll(View view) {
        boolean selectAll = selectSwitch.isChecked();
        if (adapter == null) {
            return;
        }
        // getCount and getItem work on filteredApps. For example, if a search shows 3 of 20 apps
        // and the switch is off, those 3 get checked 0 and are added to the saved list, and the
        // other 17 keep their state.
        int count = adapter.getCount();
        for (int position = 0; position < count; position++) {
            AppEntry item = (AppEntry) adapter.getItem(position);
            if (selectAll) {
                item.checked = 1;
                setAppSelected(item.packageName, false);
            } else {
                item.checked = 0;
                setAppSelected(item.packageName, true);
            }
        }
        adapter.notifyDataSetChanged();

        SharedPreferences preferences = getSharedPreferences("last_switch_status", MODE_PRIVATE);
        // Saved so that the next onCreate restores the switch position; the per-app states come
        // from the saved package list, not from this value.
        preferences.edit().putBoolean("last_switch_status", selectAll).apply();
    }

    /**
     * Keeps a row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public Switch itemSwitch;
    }

    /**
     * allApps is the full list and filteredApps the rows shown. Both hold the same AppEntry
     * objects, so a checked change shows under any filter.
     */
    public class AppAdapter extends BaseAdapter implements Filterable {
        public ArrayList<AppEntry> allApps;
        public ArrayList<AppEntry> filteredApps;

        public AppAdapter(ArrayList<AppEntry> allApps) {
            // Initialize variables
            this.allApps = allApps;
            // A copy, so filteredApps starts as a separate list from allApps. For an empty query,
            // AppFilter hands back allApps itself, and from then on both fields point to the same
            // list.
            this.filteredApps = new ArrayList<>(allApps);
        }

        @Override
        public int getCount() {
            return filteredApps.size();
        }

        @Override
        public Filter getFilter() {
            // Returns a new AppFilter on each call. Its performFiltering reads allApps and its
            // publishResults replaces filteredApps, so every query starts from the full list.
            return new AppFilter(this);
        }

        @Override
        public Object getItem(int position) {
            return filteredApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever the filter changes which rows are
            // shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(WlwxAppSelect.this);
            // Guards against a position beyond the current filteredApps and returns the passed-in
            // view unchanged.
            if (position >= filteredApps.size()) {
                return convertView;
            }
            AppEntry appEntry = filteredApps.get(position);
            if (appEntry == null) {
                return convertView;
            }

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.wlwx_app_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.app_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.app_name);
                holder.itemSwitch = (Switch) convertView
                        .findViewById(R.id.switch_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(appEntry.icon);
            holder.nameView.setText(appEntry.label);
            // The switch stores the row's current position, because a recycled view is reused at
            // other positions. Both listeners are set again on each bind, and they read this tag
            // when the event fires and check it against the size of filteredApps.
            holder.itemSwitch.setTag(position);
            holder.itemSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch sw, boolean isChecked) {
                    int tag = (int) sw.getTag();
                    if (tag >= 0 && tag < filteredApps.size()) {
                        AppEntry appEntry = filteredApps.get(tag);
                        if (appEntry != null) {
                            appEntry.checked = isChecked ? 1 : 0;
                        }
                    }
                }
            });
            // Checked means "not in saved list", matching checked 1, hence setAppSelected with the
            // negated state.
            holder.itemSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof Switch) {
                        Switch sw = (Switch) v;
                        int tag = (int) v.getTag();
                        if (tag >= 0 && tag < filteredApps.size()) {
                            AppEntry appEntry = filteredApps.get(tag);
                            if (appEntry != null) {
                                setAppSelected(appEntry.packageName, !sw.isChecked());
                            }
                        }
                    }
                }
            });

            // Applied after the listeners are set. If setChecked notifies the change listener, it
            // only writes back the checked value already held.
            holder.itemSwitch.setChecked(appEntry.checked == 1);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
