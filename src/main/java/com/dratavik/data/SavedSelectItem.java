/*
 * One entry of the saved choice history, written and read by Gson.
 */
package com.dratavik.data;

/**
 * A line the user chose, by region code, and when (milliseconds since the epoch). Stored as JSON.
 */
public class SavedSelectItem {
    public int regionCode;
    public long timeStamp;
}
