/*
 * Stand-in for the Kakao Game SDK's session: starting it, whether the device's Kakao account is
 * logged in (KGLocalAccount) and its access token, and the activity pause/resume hooks.
 */
package com.kakaogame;

import android.app.Activity;

public class KGSession {
    public static void start(Activity activity, KGResultCallback<Void> callback) {
        if (activity == null) {
            callback.onResult(KGResult.<Void>getResult(400, "Activity is null."));
            return;
        }
        KGLocalAccount.setContext(activity);
        callback.onResult(KGResult.<Void>getSuccessResult(null));
    }

    public static boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    public static String getAccessToken() {
        return KGLocalAccount.getAccessToken();
    }

    public static void pause(Activity activity, KGResultCallback<Void> callback) {
        if (callback != null)
            callback.onResult(KGResult.<Void>getSuccessResult(null));
    }

    public static void resume(Activity activity, KGResultCallback<Void> callback) {
        KGLocalAccount.setContext(activity);
        if (callback != null)
            callback.onResult(KGResult.<Void>getSuccessResult(null));
    }
}
