package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads lists stored in default shared preferences as JSON items joined by a fixed three-character
 * separator.
 */
public class PrefsListStore {
    public SharedPreferences prefs;

    public PrefsListStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * TextUtils.split on an empty string gives no items, so a missing key yields an empty list. A
     * malformed item throws instead of being skipped, so one bad entry fails the whole load.
     */
    public ArrayList<Object> loadList(String key, Class<?> type) {
        c6.h_2 gson = new c6.h_2();
        ArrayList<String> list = new ArrayList<>(Arrays.asList(TextUtils.split(this.prefs.getString(key, ""), "\u201a\u2017\u201a")));
        ArrayList<Object> result = new ArrayList<>();
        for (String item : list) {
            Object object = null;
            if (item != null) {
                j6.a_2 reader = new j6.a_2(new StringReader(item));
                reader.q = false;
                // each item is parsed leniently
                reader.q = true;
                // Stays true only when the first read hits end of input. That is what lets an
                // empty item become null rather than an error.
                boolean isEmpty = true;
                try {
                    reader.w();
                    isEmpty = false;
                    object = gson.b(new i6.a_2<>(type)).a(reader);
                } catch (EOFException e) {
                    // an empty document reads as null
                    if (!isEmpty) {
                        throw new c6.u_2(e);
                    }
                } catch (IllegalStateException e) {
                    throw new c6.u_2(e);
                } catch (IOException e) {
                    throw new c6.u_2(e);
                } catch (AssertionError e) {
                    // Keeps the original error as the cause and adds the library version to the
                    // message.
                    AssertionError error = new AssertionError("AssertionError (GSON 2.8.8): " + e.getMessage());
                    error.initCause(e);
                    throw error;
                } finally {
                    reader.q = false;
                }
                if (object != null) {
                    // anything after the value is an error
                    try {
                        if (reader.w() != 10) {
                            throw new c6.n_2("JSON document was not fully consumed.");
                        }
                    } catch (j6.d_2 e) {
                        throw new c6.u_2(e);
                    } catch (IOException e) {
                        throw new c6.n_2(e);
                    }
                }
            }
            // primitive classes are cast through their wrapper types
            result.add((type == int.class ? Integer.class
                    : type == float.class ? Float.class
                    : type == byte.class ? Byte.class
                    : type == double.class ? Double.class
                    : type == long.class ? Long.class
                    : type == char.class ? Character.class
                    : type == boolean.class ? Boolean.class
                    : type == short.class ? Short.class : type == void.class ? Void.class : type).cast(object));
        }
        return result;
    }
}
