/*
 * Stand-in for the maker SDK's holder of the current activity and application context, given to
 * it by Session.createSession/setActivity and by setApplicationContext.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Context applicationContext;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        if (activity != null)
            applicationContext = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setApplicationContext(Context context) {
        if (context != null)
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getApplicationContext() {
        if (applicationContext == null && activity.get() != null)
            applicationContext = activity.get().getApplicationContext();
        return applicationContext;
    }
}
