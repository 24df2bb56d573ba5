/*
 * Formats messages with the US locale and logs them under a fixed tag at info or error level.
 */
package app.events;

import android.util.Log;

import java.util.Locale;

/**
 * Writes one component's events to the log under its tag, formatted like String.format.
 */
public class EventSink {
    public final String tag;

    public EventSink(String tag) {
        this.tag = tag;
    }

    /**
     * Locale.US keeps digits ASCII and uses a dot for decimals, whatever the device locale.
     */
    public void info(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    /**
     * Same formatting as info, logged at error level.
     */
    public void error(String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }
}
