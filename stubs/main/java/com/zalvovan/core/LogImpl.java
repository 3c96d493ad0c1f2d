/*
 * Stand-in for the maker SDK's log sender and its log server: each platform log it is sent is
 * kept in memory, in order, and written to the Android log.
 */
package com.zalvovan.core;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogImpl {
    private static final LogImpl instance = new LogImpl();

    /** One platform log as the server would receive it. */
    public static class PlatformLog {
        public final int logId;
        public final int logDetailId;
        public final Map<String, Object> params;

        PlatformLog(int logId, int logDetailId, Map<String, Object> params) {
            this.logId = logId;
            this.logDetailId = logDetailId;
            this.params = params;
        }
    }

    private final List<PlatformLog> sent = new ArrayList<>();

    private LogImpl() {
    }

    public static LogImpl getInstance() {
        return instance;
    }

    public void sendPlatformLog(int logId, int logDetailId, Map<String, Object> params) {
        Map<String, Object> copy = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        synchronized (sent) {
            sent.add(new PlatformLog(logId, logDetailId, copy));
        }
        Log.i("PlatformLog", logId + "-" + logDetailId + " " + copy);
    }

    /** The platform logs sent so far, oldest first. */
    public List<PlatformLog> getSentPlatformLogs() {
        synchronized (sent) {
            return Collections.unmodifiableList(new ArrayList<>(sent));
        }
    }
}
