/*
 * Stand-in for the maker SDK's log wrapper: hands each line to android.util.Log under the SDK's
 * tag prefix, and logs public API calls and their callbacks.
 */
package com.zalvovan;

public class Log {
    private static final String PREFIX = "ZalvovanS.";

    public static void v(String tag, String msg) {
        android.util.Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void APICalled(String api, String params) {
        android.util.Log.i(PREFIX + "API", "[Called] " + api + (params == null ? "" : "\n" + params));
    }

    public static void APICallback(String api, String result) {
        android.util.Log.i(PREFIX + "API", "[Callback] " + api + (result == null ? "" : "\n" + result));
    }
}
