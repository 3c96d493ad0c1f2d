/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution and deep links): keeps what it is
 * handed (dev key, customer user id, events, one-link id) so that it can be read back, and sends
 * nothing anywhere. start() delivers a deep link to the subscribed listener only when the intent
 * of the activity given to init() carries one in its data URI (a deep_link_value query parameter,
 * as in https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark&deep_link_sub1=1&deep_link_sub2=2).
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One event handed to logEvent. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static AppsFlyerLib sInstance = null;

    private DeepLinkListener mDeepLinkListener = null;
    private AppsFlyerConversionListener mConversionListener = null;
    private boolean mDebugLog = false;
    private String mDevKey = null;
    private Context mInitContext = null;
    private boolean mStarted = false;
    private String mCustomerUserId = null;
    private String mAppInviteOneLink = null;
    private final List<Event> mEvents = new ArrayList<>();

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        mDeepLinkListener = listener;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        mDevKey = devKey;
        mConversionListener = conversionListener;
        mInitContext = context;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) {
            mDevKey = devKey;
        }
        mStarted = true;
        AFLogger.afDebugLog("start: dev key " + mDevKey);
        if (listener != null) {
            listener.onSuccess();
        }
        final DeepLinkListener deepLinkListener = mDeepLinkListener;
        final Uri data = startData();
        if (deepLinkListener == null || data == null || data.getQueryParameter("deep_link_value") == null) {
            return;
        }
        final Map<String, String> values = new LinkedHashMap<>();
        for (String name : data.getQueryParameterNames()) {
            values.put(name, data.getQueryParameter(name));
        }
        if (!values.containsKey("media_source") && values.containsKey("pid")) {
            values.put("media_source", values.get("pid"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deepLinkListener.onDeepLinking(new DeepLinkResult(new DeepLink(values), null));
            }
        });
    }

    private Uri startData() {
        if (!(mInitContext instanceof Activity)) {
            return null;
        }
        Intent intent = ((Activity) mInitContext).getIntent();
        return intent == null ? null : intent.getData();
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        synchronized (mEvents) {
            mEvents.add(new Event(eventName, eventValues));
        }
        AFLogger.afDebugLog("logEvent: " + eventName);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void setAppInviteOneLink(String oneLinkId) {
        mAppInviteOneLink = oneLinkId;
    }

    public String getAppInviteOneLink() {
        return mAppInviteOneLink;
    }

    public String getDevKey() {
        return mDevKey;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isDebugLog() {
        return mDebugLog;
    }

    public String getCustomerUserId() {
        return mCustomerUserId;
    }

    public List<Event> getEvents() {
        synchronized (mEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mEvents));
        }
    }
}
