/*
 * Stand-in for the maker push SDK's LocalPushNotification (a Kotlin object): schedules a local
 * push as an AlarmManager alarm that LocalPushNotificationReceiver turns into a notification, and
 * cancels one or all of them. The ids scheduled are kept in the app's preferences so that
 * cancel-all finds them.
 */
package com.zalvovan.pushnotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public final class LocalPushNotification {
    public static final LocalPushNotification INSTANCE = new LocalPushNotification();

    static final String ACTION_LOCAL_PUSH = "com.zalvovan.pushnotification.LOCAL_PUSH";
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_EXTRAS = "extras";
    static final String NOTIFICATION_TAG = "LocalPushNotification";
    private static final String PREFS = "zalvovan_local_push";
    private static final String KEY_IDS = "ids";

    private LocalPushNotification() {
    }

    public void setLocalNotification(Context context, int seconds, int notificationId, PushNotificationPayload payload) {
        Intent intent = alarmIntent(context);
        intent.putExtra(EXTRA_ID, notificationId);
        intent.putExtra(EXTRA_TITLE, payload.getTitle());
        intent.putExtra(EXTRA_MESSAGE, payload.getMessage());
        if (payload.getExtras() != null) {
            intent.putExtra(EXTRA_EXTRAS, new Gson().toJson(payload.getExtras()));
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, operation);

        Set<String> ids = scheduledIds(context);
        ids.add(String.valueOf(notificationId));
        saveIds(context, ids);
    }

    public void cancelLocalNotification(Context context, int notificationId) {
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId, alarmIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_TAG, notificationId);

        Set<String> ids = scheduledIds(context);
        ids.remove(String.valueOf(notificationId));
        saveIds(context, ids);
    }

    public void cancelAllLocalNotifications(Context context) {
        for (String id : scheduledIds(context)) {
            cancelLocalNotification(context, Integer.parseInt(id));
        }
    }

    void onFired(Context context, int notificationId) {
        Set<String> ids = scheduledIds(context);
        ids.remove(String.valueOf(notificationId));
        saveIds(context, ids);
    }

    private static Intent alarmIntent(Context context) {
        Intent intent = new Intent(context, LocalPushNotificationReceiver.class);
        intent.setAction(ACTION_LOCAL_PUSH);
        return intent;
    }

    private static Set<String> scheduledIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
    }

    private static void saveIds(Context context, Set<String> ids) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_IDS, ids).apply();
    }
}
