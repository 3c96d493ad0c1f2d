/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution and deep links): keeps what it is
 * handed (dev key, customer user id, events, one-link id) so that it can be read back, and sends
 * nothing anywhere. start() delivers a deep link to the subscribed listener when the intent of the
 * activity given to init() carries one in its data URI, and so does, once started, each activity
 * that resumes with an intent not looked at yet (a deep_link_value query parameter,
 * as in https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark&deep_link_sub1=1&deep_link_sub2=2).
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
    private Application mWatchedApp = null;
    private Intent mLinkIntent = null;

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
        // Only stored for isDebugLog; AFLogger logs every message anyway, while the SDK prints its
        // debug output only once this is turned on.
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
        // Answers onSuccess at once on the calling thread and never onError, whereas the SDK
        // answers after its launch request reaches its servers.
        if (listener != null) {
            listener.onSuccess();
        }
        watchResumes(context);
        deliverDeepLink(mInitContext instanceof Activity ? ((Activity) mInitContext).getIntent() : null);
    }

    /** Once started, an activity that resumes with an intent not looked at yet may bring a deep link too. */
    private void watchResumes(Context context) {
        Context app = context.getApplicationContext();
        if (!(app instanceof Application) || app == mWatchedApp) {
            return;
        }
        mWatchedApp = (Application) app;
        mWatchedApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                deliverDeepLink(activity.getIntent());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void deliverDeepLink(Intent intent) {
        final DeepLinkListener deepLinkListener = mDeepLinkListener;
        if (intent == null || intent == mLinkIntent) {
            return;
        }
        mLinkIntent = intent;
        final Uri data = intent.getData();
        // Without a deep_link_value the listener hears nothing here, whereas the SDK's unified
        // deep link reports such a launch as NOT_FOUND.
        if (deepLinkListener == null || data == null || data.getQueryParameter("deep_link_value") == null) {
            return;
        }
        // The SDK resolves the link's data through its servers; here the URI's own query
        // parameters become the values, e.g. pid=af_app_invites also yields media_source
        // af_app_invites when the link has no media_source.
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
