/*
 * Stand-in for the maker SDK's terms-of-service screen: the page under "termsOfServiceUrl" in
 * the session's URL map. The page ends it with zalvovan://close?<field>=true|false..., and those
 * fields come back as the game's custom fields with reason 0. setInitialPushAllow turns the push
 * consents given with the terms into the push settings.
 */
package com.zalvovan.uiview;

import android.content.Context;

import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.pushnotification.PushNotification;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class TermsOfService {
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
     * Makes the consents given with the terms (notice, game, night) the push settings; null leaves
     * that one as it was.
     */
    public static void setInitialPushAllow(final Boolean notice, final Boolean game, final Boolean night) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        PushNotification.INSTANCE.getAllowPushNotification(context, new Function2<Result, PushNotification.AllowTypes, Unit>() {
            @Override
            public Unit invoke(Result result, PushNotification.AllowTypes current) {
                PushNotification.AllowTypes allowTypes = new PushNotification.AllowTypes(
                        allow(notice, current.getNotice()), allow(game, current.getGame()), allow(night, current.getNightNotice()));
                PushNotification.INSTANCE.setAllowPushNotification(context, allowTypes, new Function1<Result, Unit>() {
                    @Override
                    public Unit invoke(Result setResult) {
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    private static PushNotification.AllowType allow(Boolean consent, PushNotification.AllowType current) {
        if (consent == null) {
            return current;
        }
        return consent ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
    }
}
