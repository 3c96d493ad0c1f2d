/*
 * Handles two broadcasts. After a reboot it re-arms every saved alarm, past ones included, and
 * saves the list. When an alarm set by LocalNotificationManager fires, it shows a notification
 * built from the intent's extras, removes that requestCode from the shared list and writes the
 * list back. All shown notifications use one channel, created on first use on API 26 and later,
 * and tapping one opens the main activity.
 */
package kr.co.seltetro.momak;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Used both as the channel id and as its user-visible name.
     */
    private static final String GMB_DEFAULT_CHANNEL_ID = "LocalPush";

    public final static String ACTION_MODOOMARBLE_NOTIFICATION = "MODOOMARBLE_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("cocos2d-x debug info", "LocalNotificationReceiver");
        if (intent != null && intent.getAction() != null) {
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                Log.d("cocos2d-x debug info", "LocalNotificationReceiver - ACTION_BOOT_COMPLETED");

                // 장치 재부팅 후, 알람 재등록
                LocalNotificationManager.getInstance(context).registerAllNotications(true);
                // Alarms do not survive a reboot, so the call above re-arms every entry, with past
                // ones firing at once, and this write saves the list.
                LocalNotificationManager.getInstance(context).writeNotifyListFile();
            }
            else if (intent.getAction().equals(ACTION_MODOOMARBLE_NOTIFICATION)) {
                // Defaults to -1 when the extra is missing; removeNofityList(-1) then removes
                // nothing unless some model uses -1.
                final int requestCode = intent.getIntExtra("request_code_value", -1);
                final String title = intent.getStringExtra("title_value");
                final String message = intent.getStringExtra("message_value");

                // If either text is missing, nothing is shown, but the entry is still removed
                // below.
                if (title != null && message != null) {
                    generateLocalNotification(context, requestCode, title, message);
                }

                LocalNotificationManager.getInstance(context).removeNofityList(requestCode);
                LocalNotificationManager.getInstance(context).writeNotifyListFile();
            }
        }
    }

    private static void generateLocalNotification(Context context, int notifyID, String title, String message) {
        long when = System.currentTimeMillis();  //알림이 발생한 시간
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && notificationManager.getNotificationChannel(LocalNotificationReceiver.GMB_DEFAULT_CHANNEL_ID) == null)
            {
                notificationManager.createNotificationChannel(new NotificationChannel(LocalNotificationReceiver.GMB_DEFAULT_CHANNEL_ID, LocalNotificationReceiver.GMB_DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            }

            String titleStr;

            // An empty title falls back to the app name string; a null title never gets here
            // because onReceive checks for it.
            if (title.equals("")) {
                titleStr = context.getString(ModooMarbleKakao.R_STRING_APP_NAME);
            }
            else {
                titleStr = title;
            }

            // 알림 터치시 메인엑티비티를 다시 호출하기 위함
            Intent intent = new Intent(context, ModooMarbleKakao.class);
            // SINGLE_TOP reuses the activity if it is already at the top of the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //새로운 액티비티를 생성하지 않음

            PendingIntent pendingIntent;
            // Every notification uses request code 0 here, so they all share one content
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GMB_DEFAULT_CHANNEL_ID)
                .setContentTitle(titleStr)
                .setContentText(message)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)  // 사운드, 진동, 불빛 설정
                .setWhen(when);                         // 알림 표시 시간

            PushCommon.SetBuilderCommon(context, builder);

            // notifyID is the alarm's requestCode, so a later notification with the same code
            // replaces the one shown.
            notificationManager.notify(notifyID, builder.build());
        }
        catch(Exception e) {
            Log.d("알람호출 에러", e.getMessage());
        }
    }
}
