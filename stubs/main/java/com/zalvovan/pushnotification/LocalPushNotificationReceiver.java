/*
 * Stand-in for the maker push SDK's local push receiver: when a LocalPushNotification alarm fires,
 * posts the payload's title and message on the SDK's own channel; a tap opens the app's launcher
 * activity with the payload's extras (JSON) as an intent extra.
 */
package com.zalvovan.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalPushNotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "zalvovan_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LocalPushNotification.ACTION_LOCAL_PUSH.equals(intent.getAction())) {
            return;
        }
        int id = intent.getIntExtra(LocalPushNotification.EXTRA_ID, 0);
        LocalPushNotification.INSTANCE.onFired(context, id);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local push", NotificationManager.IMPORTANCE_DEFAULT));

        int smallIcon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon;
        }
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(intent.getStringExtra(LocalPushNotification.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalPushNotification.EXTRA_MESSAGE))
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra(LocalPushNotification.EXTRA_EXTRAS, intent.getStringExtra(LocalPushNotification.EXTRA_EXTRAS));
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(LocalPushNotification.NOTIFICATION_TAG, id, builder.build());
    }
}
