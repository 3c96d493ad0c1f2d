/*
 * Stand-in for the maker SDK's Kakao error reporter: warnings and errors go to the platform log
 * sender (core.LogImpl) with their tag and message.
 */
package com.zalvovan.kakao;

import com.zalvovan.Log;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

class KakaoLogger {
    static final int LOG_ID = 100;
    static final int DETAIL_WARNING = 2;
    static final int DETAIL_ERROR = 3;

    static void w(String message, String tag, Map<String, Object> extra) {
        Log.w(tag, message);
        send(DETAIL_WARNING, message, tag, extra);
    }

    static void e(String message, String tag, Map<String, Object> extra) {
        Log.e(tag, message);
        send(DETAIL_ERROR, message, tag, extra);
    }

    private static void send(int detail, String message, String tag, Map<String, Object> extra) {
        Map<String, Object> params = extra == null ? new HashMap<String, Object>() : new HashMap<>(extra);
        params.put("tag", tag);
        params.put("message", message);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, detail, params);
    }
}
