/*
 * Stand-in for the maker push SDK's PushNotification (a Kotlin object with @JvmStatic members):
 * the POST_NOTIFICATIONS permission state and request, and the allow-push flags (notice, game,
 * night notice), which are kept in the app's preferences on this machine instead of the maker's
 * push server and answered back on the main thread; like the server, they fail (65537) while the
 * device has no connected network.
 */
package com.zalvovan.pushnotification;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PushNotification {
    public static final PushNotification INSTANCE = new PushNotification();

    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 0x5055;
    private static final String PREFS = "zalvovan_push_allow";

    public interface NotificationPermissionResultListener {
        void onRequestPermissionResult(int code);
    }

    public enum AllowType {
        ON, OFF
    }

    public static final class AllowTypes {
        private final AllowType notice;
        private final AllowType game;
        private final AllowType nightNotice;

        public AllowTypes(AllowType notice, AllowType game, AllowType nightNotice) {
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public AllowType getNotice() {
            return notice;
        }

        public AllowType getGame() {
            return game;
        }

        public AllowType getNightNotice() {
            return nightNotice;
        }
    }

    private PushNotification() {
    }

    public static int getCurrentNotificationPermissionCode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    ? PERMISSION_GRANTED : PERMISSION_DENIED;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled() ? PERMISSION_GRANTED : PERMISSION_DENIED;
    }

    /**
     * Asks for POST_NOTIFICATIONS when it is not granted; the listener gets the permission code
     * when the activity comes back from the system dialog (at once when nothing is to be asked).
     */
    public static void requestNotificationPermission(final Activity activity, final NotificationPermissionResultListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || getCurrentNotificationPermissionCode(activity) == PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onRequestPermissionResult(getCurrentNotificationPermissionCode(activity));
            }
            return;
        }
        if (listener != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity resumed) {
                    if (resumed == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        listener.onRequestPermissionResult(getCurrentNotificationPermissionCode(activity));
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_CODE_POST_NOTIFICATIONS);
    }

    public void getAllowPushNotification(Context context, final Function2<Result, AllowTypes, Unit> callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Result result = serverResult(context);
        final AllowTypes allowTypes = new AllowTypes(
                AllowType.valueOf(prefs.getString("notice", AllowType.OFF.name())),
                AllowType.valueOf(prefs.getString("game", AllowType.OFF.name())),
                AllowType.valueOf(prefs.getString("nightNotice", AllowType.OFF.name())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(result, allowTypes);
            }
        });
    }

    public void setAllowPushNotification(Context context, AllowTypes allowTypes, final Function1<Result, Unit> callback) {
        final Result result = serverResult(context);
        if (result.isSuccess()) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("notice", allowTypes.getNotice().name())
                    .putString("game", allowTypes.getGame().name())
                    .putString("nightNotice", allowTypes.getNightNotice().name())
                    .apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(result);
            }
        });
    }

    /** Success, or the network error the push server's callers get while no network is connected. */
    private static Result serverResult(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? new Result(0, "Success") : new Result(65537, -1, "Network is not connected.");
    }
}
