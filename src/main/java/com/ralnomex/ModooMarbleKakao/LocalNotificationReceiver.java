/*
 * Handles two broadcasts. After boot it re-arms every saved alarm. When an alarm fires, it shows
 * the notification and removes that entry from the saved list. Both paths then save the list file
 * through the shared LocalNotificationManager.
 */
package com.ralnomex.ModooMarbleKakao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.kakao.api.Logger;

public class LocalNotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_MODOOMARBLE_NOTIFICATION = "MODOOMARBLE_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// Alarms set through AlarmManager do not survive a reboot, so all entries are set
			// again, past-due ones included.
			LocalNotificationManager.getInstance(context).registerAllNotications(true);
			LocalNotificationManager.getInstance(context).writeNotifyListFile();
		} else if (intent.getAction().equals(ACTION_MODOOMARBLE_NOTIFICATION)) {
			// -1 when the extra is missing; the value is still used to remove an entry and as the
			// notification ID.
			int request_code_value = intent.getIntExtra("request_code_value", -1);
			String title_value = intent.getStringExtra("title_value");
			String message_value = intent.getStringExtra("message_value");
			// Without a title or message nothing is shown, but the entry is still removed below.
			if(title_value != null && message_value != null)
				generateLocalNotification(context, request_code_value, title_value, message_value);

			LocalNotificationManager.getInstance(context).removeNofityList(request_code_value);
			LocalNotificationManager.getInstance(context).writeNotifyListFile();
		}
	}

	private static void generateLocalNotification(Context context, int request_code_value, String title_value, String message_value) {
		long when = System.currentTimeMillis();

		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String mmtitle = title_value;
			// An empty title falls back to the app name.
			if (title_value.equals("")) {
				mmtitle = context.getString(R.string.app_name);
			}

			Intent notificationIntent = new Intent(context, ModooMarbleKakao.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 is shared by every notification; tapping opens the ModooMarbleKakao
			// activity with FLAG_ACTIVITY_SINGLE_TOP.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setContentTitle(mmtitle)
					.setContentText(message_value).setSmallIcon(R.drawable.icon).setOnlyAlertOnce(true) .setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(intent) .setWhen(when);
			
			notification.setDefaults(Notification.DEFAULT_ALL);
			Notification nf = notification.build();
			// Using the request code as the ID means a later notification with the same code
			// replaces the one shown.
			notificationManager.notify(request_code_value, nf);
		} catch (Exception e) {
			Logger.getInstance().d("알람호출 에러"+e.getMessage());
		}
	}

}
