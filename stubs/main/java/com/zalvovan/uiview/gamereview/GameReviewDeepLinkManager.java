/*
 * Stand-in for the maker SDK's game review deep links: zalvovan://gamereview/... links go to
 * GameReview.onDeepLink; any other link (a caller's callback, the rewarded link) is offered to
 * the apps of the device as an ACTION_VIEW intent.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.GameReview;

public class GameReviewDeepLinkManager {
    private static final String TAG = "GameReviewDeepLink";
    private static final String BASE = "zalvovan://gamereview";

    public static Uri getCloseUri(String closeId) {
        return Uri.parse(BASE + "/close?closeId=" + Uri.encode(closeId));
    }

    public static Uri getCallbackUri(String callback) {
        return Uri.parse(callback);
    }

    public static Uri getRewardedUri() {
        return Uri.parse(BASE + "/rewarded");
    }

    public static void startDeepLink(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if ("zalvovan".equals(uri.getScheme()) && "gamereview".equals(uri.getHost())
                && ("/show".equals(path) || "/callback".equals(path) || "/close".equals(path))) {
            GameReview.getInstance().onDeepLink(uri);
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "no activity for " + uri);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + uri);
        }
    }
}
