/*
 * Stand-in for the maker SDK's Kakao plug-in logs: each goes to the platform log sender
 * (core.LogImpl).
 */
package com.zalvovan.kakao;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

class KakaoLog {
    static final int LOG_ID = 100;
    static final int DETAIL_NEW_VERSION = 1;

    static void sendNewVersion(String plugin, String version, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("plugin", plugin);
        params.put("version", version);
        params.put("GameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, DETAIL_NEW_VERSION, params);
    }
}
