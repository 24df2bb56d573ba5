/*
 * Keeps the chosen line and its connection settings in static fields that the whole app shares,
 * and records each choice in a saved history list. saveSelectedItem reads both regions and
 * selectedIndex, so a config must be loaded and a line chosen before it is called.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.dratavik.data.SavedSelectItem;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.config.AppConfigHandler;
import app.vpn.PrefsListStore;

/**
 * The loaded lines, the one chosen, and the connection settings taken from it.
 */
public class SelectHistory {
    /**
     * Null until a list is assigned.
     */
    public static ArrayList<AppConfigHandler.Server> regions;
    /**
     * Index into regions of the chosen line; -1 until one is chosen.
     */
    public static int selectedIndex = -1;
    /**
     * The last line chosen that is not top tier; -1 when there is none.
     */
    public static int lastIndex = -1;
    /**
     * Settings of the connection being made: the line's address, the port (regionCode),
     * the password (serverName), the cipher method (server) and the line's country.
     */
    public static String ip;
    public static int regionCode;
    public static String serverName;
    public static String server;
    public static String countryCode;

    /**
     * Moves the chosen line to the end of the saved list "saved_select_itmes", stamped with the
     * current time. Each line is kept once.
     */
    public static void saveSelectedItem(Context context) {
        // Throws when selectedIndex is still -1 or is past the end of the list.
        AppConfigHandler.Server line = regions.get(selectedIndex);
        PrefsListStore store = new PrefsListStore(context);
        Gson gson = new Gson();
        ArrayList<String> items = new ArrayList<>();
        // Only SavedSelectItem entries are kept; any other object the store returns is dropped.
        for (Object item : store.loadList("saved_select_itmes", SavedSelectItem.class)) {
            // Dropping the old entry with the same region code is what keeps each line once. For
            // example, saved codes [3, 5, 7] and a choice of 5 give [3, 7, 5].
            if (item instanceof SavedSelectItem && ((SavedSelectItem) item).regionCode != line.regionCode) {
                items.add(gson.toJson(item));
            }
        }
        SavedSelectItem chosen = new SavedSelectItem();
        chosen.regionCode = line.regionCode;
        chosen.timeStamp = System.currentTimeMillis();
        // Appending last keeps the list in the order of choice, with the newest at the end.
        items.add(gson.toJson(chosen));
        // Writes the joined list straight to the store's preferences with the fixed separator;
        // apply saves in the background.
        store.prefs.edit().putString("saved_select_itmes", TextUtils.join("\u201a\u2017\u201a", items)).apply();
    }
}
