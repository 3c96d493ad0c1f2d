/*
 * Stand-in for Tencent WeTest CrashSight's CrashReport (crash and error reports): keeps what it is
 * handed (app version, server URL, app id, user data, posted exceptions) so that it can be read
 * back, and sends nothing anywhere.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    /** One report handed to postException. */
    public static final class PostedException {
        public final int category;
        public final String errorType;
        public final String errorMsg;
        public final String stack;
        public final Map<String, String> extraInfo;

        PostedException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
            this.category = category;
            this.errorType = errorType;
            this.errorMsg = errorMsg;
            this.stack = stack;
            this.extraInfo = extraInfo;
        }
    }

    private static final String TAG = "CrashSight";

    private static String sAppVersion = null;
    private static String sServerUrl = null;
    private static String sAppId = null;
    private static boolean sDebug = false;
    private static final Map<String, String> sUserData = new LinkedHashMap<>();
    private static final List<PostedException> sExceptions = new ArrayList<>();

    public static synchronized void setAppVersion(Context context, String appVersion) {
        sAppVersion = appVersion;
    }

    public static synchronized void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    /**
     * Only records the app id and debug flag: no crash handler is installed here, so app crashes
     * go unrecorded, while the CrashSight SDK's init starts its crash capture.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        sDebug = isDebug;
        Log.d(TAG, "initCrashReport " + appId + " version " + sAppVersion);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        sUserData.put(key, value);
    }

    public static synchronized void postException(int category, String errorType, String errorMsg, String stack,
                                                  Map<String, String> extraInfo) {
        Map<String, String> copy = extraInfo == null ? null : new LinkedHashMap<>(extraInfo);
        sExceptions.add(new PostedException(category, errorType, errorMsg, stack, copy));
        Log.d(TAG, "postException " + category + " " + errorType + ": " + errorMsg + " " + copy);
    }

    public static synchronized String getAppVersion() {
        return sAppVersion;
    }

    public static synchronized String getServerUrl() {
        return sServerUrl;
    }

    public static synchronized String getAppId() {
        return sAppId;
    }

    public static synchronized boolean isDebug() {
        return sDebug;
    }

    public static synchronized Map<String, String> getUserData() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sUserData));
    }

    public static synchronized List<PostedException> getPostedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(sExceptions));
    }
}
