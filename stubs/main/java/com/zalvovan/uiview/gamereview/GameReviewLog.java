/*
 * Stand-in for the maker SDK's game review log sender: the log server is not here, so each event
 * goes to the device log.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Log;

public class GameReviewLog {
    private static final String TAG = "GameReviewLog";

    public static void sendNewVersion(String plugin, String version, String gameCode) {
        Log.i(TAG, "new version " + plugin + " " + version + " gameCode " + gameCode);
    }

    public static void showReviewView() {
        Log.i(TAG, "review view shown");
    }

    public static void rewardFail() {
        Log.i(TAG, "reward failed");
    }
}
