/*
 * Reads a list stored in the default shared preferences as one string of JSON items joined by a
 * fixed three-character separator. loadList splits that string, parses each item with Gson into
 * the requested class and returns the results in their stored order. An empty item becomes null.
 */
package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

public class PrefsListStore {
    public SharedPreferences prefs;

    public PrefsListStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as "", which splits into no items and returns an empty list. Items "1"
     * and "2" with Integer.class or int.class load as [1, 2]. Any malformed item throws and aborts
     * the whole load.
     */
    public ArrayList<Object> loadList(String key, Class<?> type) {
        Gson gson = new Gson();
        ArrayList<String> list = new ArrayList<>(Arrays.asList(TextUtils.split(this.prefs.getString(key, ""), "\u201a\u2017\u201a")));
        ArrayList<Object> result = new ArrayList<>();
        for (String item : list) {
            Object object = null;
            if (item != null) {
                JsonReader reader = new JsonReader(new StringReader(item));
                reader.setLenient(false);
                // each item is parsed leniently
                reader.setLenient(true);
                // Stays true only if peek itself reaches the end of input. That is how an empty
                // item, read as null, is told apart from input that ends mid-value, which is an
                // error.
                boolean isEmpty = true;
                try {
                    reader.peek();
                    isEmpty = false;
                    object = gson.getAdapter(TypeToken.get(type)).read(reader);
                } catch (EOFException e) {
                    // an empty document reads as null
                    if (!isEmpty) {
                        throw new JsonSyntaxException(e);
                    }
                } catch (IllegalStateException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonSyntaxException(e);
                } catch (AssertionError e) {
                    AssertionError error = new AssertionError("AssertionError (GSON 2.8.8): " + e.getMessage());
                    error.initCause(e);
                    throw error;
                } finally {
                    // Leniency is switched back off here, so the trailing-token check below runs
                    // in strict mode and malformed leftovers raise MalformedJsonException.
                    reader.setLenient(false);
                }
                // Skipped when the value is null, so text after a null item is never checked.
                if (object != null) {
                    // anything after the value is an error
                    try {
                        if (reader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonIOException("JSON document was not fully consumed.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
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
        // Class.cast lets null through, so empty items stay in the list as nulls, even for
        // primitive types.
        return result;
    }
}
