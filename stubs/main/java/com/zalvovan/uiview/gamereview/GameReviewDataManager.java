/*
 * Stand-in for the maker SDK's game review storage: the plug-in version last seen and, per player
 * and review version, the review status (-1 none, up to 2 declined, 3 rewarded) and open count,
 * kept in the "ZalvovanS.GameReview" preferences.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;

public class GameReviewDataManager {
    public static final String PREFERENCES = "ZalvovanS.GameReview";
    private static final String KEY_VERSION = "ZalvovanS.GameReviewVersion";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getVersion(Context context) {
        return preferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        preferences(context).edit().putString(KEY_VERSION, version).commit();
    }

    public static int loadReviewStatus(Context context, String pinId, long version) {
        return preferences(context).getInt("status_" + pinId + "_" + version, -1);
    }

    public static void saveReviewStatus(Context context, String pinId, long version, int status) {
        preferences(context).edit().putInt("status_" + pinId + "_" + version, status).commit();
    }

    public static int loadReviewCount(Context context, String pinId, long version) {
        return preferences(context).getInt("count_" + pinId + "_" + version, 0);
    }

    public static void saveReviewCount(Context context, String pinId, long version, int count) {
        preferences(context).edit().putInt("count_" + pinId + "_" + version, count).commit();
    }
}
