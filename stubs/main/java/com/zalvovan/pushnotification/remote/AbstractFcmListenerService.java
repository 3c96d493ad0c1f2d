/*
 * Stand-in for the maker push SDK's FCM listener service: a Service that takes the delivered
 * MESSAGING_EVENT intent, turns its extras into a RemoteMessage and routes a data message to
 * inGameNotification, and gives the notification's click and dismiss intents. The click opens the
 * app's launcher activity with the message's execute URL as the intent data; the dismiss intent is
 * a broadcast inside the app (the report to the maker's push server is left out here).
 */
package com.zalvovan.pushnotification.remote;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;

public abstract class AbstractFcmListenerService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.zalvovan.pushnotification.NOTIFICATION_DISMISSED";
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            inGameNotification(remoteMessage);
        }
    }

    public void inGameNotification(RemoteMessage remoteMessage) {
    }

    public PendingIntent getNotificationClickIntent(Context context, String executeUrl, int requestCode) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        Intent intent = (executeUrl != null && !executeUrl.isEmpty())
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(executeUrl)) : new Intent(Intent.ACTION_MAIN);
        intent.setComponent(launch.getComponent());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent getNotificationDismissIntent(Context context, int requestCode) {
        Intent intent = new Intent(ACTION_NOTIFICATION_DISMISSED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
