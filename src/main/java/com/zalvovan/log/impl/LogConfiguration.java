/*
 * Reads logging settings from the session by key and turns them into typed values with fallbacks.
 * Log endpoints are returned only when present and valid as URLs. Diet flags prefer a per-country
 * key over a general one, and the stored-log limit is clamped. The per-item diet checks combine a
 * diet flag with sets of "group-itemID" origin keys that are exempt from diet. initOriginLog fills
 * those sets from the session on first use and keeps them for the life of the process.
 */
package com.zalvovan.log.impl;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalvovan.core.SessionImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LogConfiguration {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //// Constants
    /////////////////////////////////////////////////////////////////////////////////////////////////

    static final float LOG_MAX_MULTI_DEFAULT = 2.0f;
    static final int LOG_MAX_RETRIES_DEFAULT = 2;

    private static final String KEY_LOG_URL = "secureLogUrl";
    private static final String KEY_LOG_CONTEXT_URL = "logContextUrl";
    private static final String KEY_USE_DIET_GAME_LOG = "useDietGameLog";
    private static final String KEY_USE_DIET_PLATFORM_LOG = "useDietPlatformLog";
    private static final String KEY_USE_DIET_GAME_LOG_IN_COUNTRY = "useDietGameLogInCountry";
    private static final String KEY_USE_DIET_PLATFORM_LOG_IN_COUNTRY = "useDietPlatformLogInCountry";
    private static final String KEY_ORIGIN_GAME_LOG = "originGameLog";
    private static final String KEY_ORIGIN_PLATFORM_LOG = "originPlatformLog";
    private static final String KEY_MID_ENABLED = "mid";

    private static final boolean DEFAULT_USE_DIET_GAME_LOG = false;
    private static final boolean DEFAULT_USE_DIET_PLATFORM_LOG = false;

    private static final String KEY_SAVE_LOG_MAX_SIZE = "saveLogMaxSize";
    private static final int DEFAULT_SEND_LOG_COUNT = 50;
    private static final int DEFAULT_SAVE_LOG_MAX_SIZE = 1000;
    private static final int DEFAULT_REMOVE_LOG_SIZE = 1000;

    /**
     * Filled by initOriginLog from comma-separated session values; while a set is empty, the
     * per-item checks use the matching DEFAULT_ORIGIN_* set instead.
     */
    private static Set<String> originGameLog = new HashSet<String>();
    private static Set<String> originPlatformLog = new HashSet<String>();


    private static final Set<String> DEFAULT_ORIGIN_GAME_LOG = new HashSet<String>(Arrays.asList(new String []{"1-2"}));
    private static final Set<String> DEFAULT_ORIGIN_PLATFORM_LOG = new HashSet<String>(Arrays.asList(new String []{"1-2"}));

    static final String REQUEST_QUEUE_TAG = "Log";

    /**
     * Set by the first initOriginLog call even when both session values are empty, so the origin
     * sets are never reloaded and later changes to those session values have no effect.
     */
    private static boolean isInitOriginLog = false;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //// Methods
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getLogUrl() {
        // Both a missing value and one that URLUtil.isValidUrl rejects give null, so callers need
        // only a null check.
        String logUrl = SessionImpl.getInstance().getUrl(KEY_LOG_URL);
        if (TextUtils.isEmpty(logUrl)) {
            return null;
        } else if (URLUtil.isValidUrl(logUrl)) {
            return logUrl;
        } else {
            return null;
        }
    }

    /**
     * Same null-or-valid rule as getLogUrl, applied to the context endpoint.
     */
    public static String getLogContextUrl() {
        String logContextUrl = SessionImpl.getInstance().getUrl(KEY_LOG_CONTEXT_URL);
        if (TextUtils.isEmpty(logContextUrl)) {
            return null;
        } else if (URLUtil.isValidUrl(logContextUrl)) {
            return logContextUrl;
        } else {
            return null;
        }
    }

    public static boolean isDietGameLog() {
        // The country-specific key wins whenever it has any text, with no fallthrough to the
        // general key. Boolean.parseBoolean accepts only a case-insensitive "true", so "TRUE"
        // gives true while "yes" or "1" give false.
        String dietInCountry = SessionImpl.getInstance().getUrl(KEY_USE_DIET_GAME_LOG_IN_COUNTRY);
        if (!TextUtils.isEmpty(dietInCountry)) {
            return Boolean.parseBoolean(dietInCountry);
        } else {
            String diet = SessionImpl.getInstance().getUrl(KEY_USE_DIET_GAME_LOG);
            if (!TextUtils.isEmpty(diet)) {
                return Boolean.parseBoolean(diet);
            } else {
                return DEFAULT_USE_DIET_GAME_LOG;
            }
        }
    }

    public static boolean isDietPlatformLog() {
        String dietInCountry = SessionImpl.getInstance().getUrl(KEY_USE_DIET_PLATFORM_LOG_IN_COUNTRY);
        if (!TextUtils.isEmpty(dietInCountry)) {
            return Boolean.parseBoolean(dietInCountry);
        } else {
            String diet = SessionImpl.getInstance().getUrl(KEY_USE_DIET_PLATFORM_LOG);
            if (!TextUtils.isEmpty(diet)) {
                return Boolean.parseBoolean(diet);
            } else {
                return DEFAULT_USE_DIET_PLATFORM_LOG;
            }
        }
    }

    /**
     * True only when game diet is on and the key is not an origin entry. Example: group 1 and
     * itemID 2 build "1-2"; with no configured originGameLog that key is in
     * DEFAULT_ORIGIN_GAME_LOG, so the result is false, while "1-3" gives true.
     */
    public static boolean isDietGameLog(int group, int itemID) {
        boolean result = false;
        if (isDietGameLog()) {
            initOriginLog();

            String key = group + "-" + itemID;
            // An empty configured set means the defaults apply, so an empty origin set cannot be
            // configured.
            if (originGameLog.isEmpty()) {
                result = !DEFAULT_ORIGIN_GAME_LOG.contains(key);
            } else {
                result = !originGameLog.contains(key);
            }
        }
        return result;
    }

    /**
     * Same logic as the game variant, using the platform diet flag and the platform origin sets.
     */
    public static boolean isDietPlatformLog(int group, int itemID) {
        boolean result = false;
        if (isDietPlatformLog()) {
            initOriginLog();

            String key = group + "-" + itemID;
            if (originPlatformLog.isEmpty()) {
                result = !DEFAULT_ORIGIN_PLATFORM_LOG.contains(key);
            } else {
                result = !originPlatformLog.contains(key);
            }
        }
        return result;
    }

    /**
     * Looks up "IV_" plus the index, so index 3 reads "IV_3"; an absent or empty value yields an
     * empty string rather than null.
     */
    public static String getIV(int index) {
        String ivIndex = "IV_"+ index;
        String iv = SessionImpl.getInstance().getUrl(ivIndex);
        if (!TextUtils.isEmpty(iv))
            return iv;
        else
            return "";
    }


    /**
     * Same lookup as getIV with the "KEY_" prefix and the same empty-string fallback.
     */
    public static String getKey(int index) {
        String keyIndex = "KEY_"+ index;
        String key = SessionImpl.getInstance().getUrl(keyIndex);
        if (!TextUtils.isEmpty(key))
            return key;
        else
            return "";
    }

    public static int getSendLogCount() {
        return DEFAULT_SEND_LOG_COUNT;
    }

    /**
     * The session value counts batches of DEFAULT_SEND_LOG_COUNT (50) entries, and the result is a
     * number of entries. Examples: "20" gives 20 * 50 = 1000; "0" or "-4" give 50; "5000" is
     * capped at 1000 * 50 = 50000; an empty or unparsable value also gives 50000.
     */
    public static int getSaveLogMaxSize() {
        String saveLogMaxSize = SessionImpl.getInstance().getUrl(KEY_SAVE_LOG_MAX_SIZE);
        if (!TextUtils.isEmpty(saveLogMaxSize)) {
            int maxCount = 0;
            try {
                maxCount = Integer.parseInt(saveLogMaxSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return DEFAULT_SAVE_LOG_MAX_SIZE * DEFAULT_SEND_LOG_COUNT;
            }

            if (maxCount < 1) {
                return DEFAULT_SEND_LOG_COUNT;
            } else if (maxCount > DEFAULT_SAVE_LOG_MAX_SIZE) {
                return DEFAULT_SAVE_LOG_MAX_SIZE * DEFAULT_SEND_LOG_COUNT;
            } else {
                return maxCount * DEFAULT_SEND_LOG_COUNT;
            }
        } else {
            return DEFAULT_SAVE_LOG_MAX_SIZE * DEFAULT_SEND_LOG_COUNT;
        }
    }

    public static int getRemoveLogSize() {
        return DEFAULT_REMOVE_LOG_SIZE;
    }

    /**
     * Boolean.parseBoolean returns false for null, so a missing key means disabled.
     */
    static boolean isMidEnabled() {
        String mid = SessionImpl.getInstance().getUrl(KEY_MID_ENABLED);
        return Boolean.parseBoolean(mid);
    }

    private static void initOriginLog() {
        if (!isInitOriginLog) {
            String originGameLogValue = SessionImpl.getInstance().getUrl(KEY_ORIGIN_GAME_LOG);
            if (!TextUtils.isEmpty(originGameLogValue)) {
                // Entries are stored exactly as split, without trimming, so "1-2, 1-3" stores "
                // 1-3" with a leading space, and the "group-itemID" keys built by the per-item
                // checks never match it.
                String [] array = originGameLogValue.split(",");
                for (int i=0; i<array.length; i++) {
                    originGameLog.add(array[i]);
                }
            }

            String originPlatformLogValue = SessionImpl.getInstance().getUrl(KEY_ORIGIN_PLATFORM_LOG);
            if (!TextUtils.isEmpty(originPlatformLogValue)) {
                String [] array = originPlatformLogValue.split(",");
                for (int i=0; i<array.length; i++) {
                    originPlatformLog.add(array[i]);
                }
            }
            isInitOriginLog = true;
        }
    }

}
