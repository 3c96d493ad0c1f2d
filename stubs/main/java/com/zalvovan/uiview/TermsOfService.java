/*
 * Stand-in for the maker SDK's terms-of-service screen: the page under "termsOfServiceUrl" in
 * the session's URL map. The page ends it with zalvovan://close?<field>=true|false..., and those
 * fields come back as the game's custom fields with reason 0. setInitialPushAllow keeps the
 * push consent that came with the terms on this machine.
 */
package com.zalvovan.uiview;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public class TermsOfService {
    public static final String PREFERENCES = "ZalvovanS.TermsOfService";

    public static void show(final TermsListener listener) {
        String url = SessionImpl.getInstance().getUrl("termsOfServiceUrl");
        WebViewScreen.open(ActivityManager.getInstance().getActivity(), url, new WebViewConfig(), false, new WebViewScreen.Callback() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onFailed(errorCode, message, null);
                }
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed(int resultCode, Map<String, String> params) {
                Map<String, Boolean> fields = new LinkedHashMap<>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    fields.put(param.getKey(), Boolean.parseBoolean(param.getValue()));
                }
                if (listener != null) {
                    listener.onClosed(0, fields.isEmpty() ? "closed" : "agreed", fields);
                }
            }
        });
    }

    /**
     * Keeps each given consent (notice, game, night) as the initial push setting; null leaves
     * that one as it was.
     */
    public static void setInitialPushAllow(Boolean notice, Boolean game, Boolean night) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (notice != null) {
            editor.putBoolean("initialPushAllowNotice", notice);
        }
        if (game != null) {
            editor.putBoolean("initialPushAllowGame", game);
        }
        if (night != null) {
            editor.putBoolean("initialPushAllowNight", night);
        }
        editor.apply();
    }
}
