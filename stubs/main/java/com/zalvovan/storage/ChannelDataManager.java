/*
 * Stand-in for the maker SDK's per-channel device storage: the connected channel ID and channel
 * token of each channel, in the "ZalvovanS.Channel" preferences. A null value removes the entry.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelDataManager {
    private static final String PREFS = "ZalvovanS.Channel";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        if (value == null)
            prefs(context).edit().remove(key).apply();
        else
            prefs(context).edit().putString(key, value).apply();
    }

    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        put(context, channelName + ".connectedChannelID", channelID);
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return prefs(context).getString(channelName + ".connectedChannelID", null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        put(context, channelName + ".channelToken", token);
    }

    public static String getChannelToken(Context context, String channelName) {
        return prefs(context).getString(channelName + ".channelToken", null);
    }
}
