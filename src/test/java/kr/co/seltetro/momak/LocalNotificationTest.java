/*
 * Tests local notifications driven through JNIGateway. Sending one sets an exact RTC_WAKEUP alarm
 * and records its request code in the serialized list file noti.dat. Firing the alarm posts a
 * notification under that code and removes the entry. Cancelling removes both the alarm and the
 * entry, and a boot broadcast re-arms every saved entry. The setup clears the static
 * localNotifiManager and mHelper singletons, so state is read back from files, and it allows exact
 * alarms. The same gateway also reads and writes the profile image table, checked both through its
 * getters and directly in SQLite.
 */
package kr.co.seltetro.momak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnomex.ModooMarbleKakao.AppTestBase;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.utils.JNIGateway;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class LocalNotificationTest extends AppTestBase {
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        // a new process: the saved list is read anew
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "localNotifiManager", null);
        // The cached DB helper is cleared too, so each test opens profileimage.db afresh.
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        launch(null);
        alarms = activity.getSystemService(AlarmManager.class);
        notifications = activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void sentNotificationFiresAsAlarmAndIsPosted() throws Exception {
        long before = System.currentTimeMillis();
        // Code 7 with a 60 s delay: the trigger must lie between before + 60000 and now + 60000
        // ms.
        JNIGateway.sendNotification(7, 60L, "Harvest", "Your city is ready");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // The code is in the list file before the alarm fires.
        assertEquals(List.of(7), savedCodes());

        shadowOf(alarms).fireAlarm(alarm);
        idle();
        // The notification id is the request code.
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Harvest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your city is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("LocalPush", posted.getChannelId());
        assertEquals(PushCommon.GetBaseIcon(activity), posted.getSmallIcon().getResId());
        assertTrue(PushCommon.GetBaseIcon(activity) != 0 && posted.getLargeIcon() != null);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ModooMarbleKakao.class.getName(), tap.getComponent().getClassName());
        // A fired notification is removed from the saved list.
        assertEquals(List.of(), savedCodes());
    }

    @Test
    public void cancelOneThenAll() throws Exception {
        JNIGateway.sendNotification(1, 100L, "a", "first");
        JNIGateway.sendNotification(2, 200L, "b", "second");
        JNIGateway.sendNotification(3, 300L, "c", "third");
        // Cancelling one code removes its alarm and its list entry and keeps the others in order.
        JNIGateway.cancelNotification(2);
        assertEquals(List.of(1, 3), savedCodes());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        JNIGateway.cancelNotifications();
        assertEquals(List.of(), savedCodes());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void rescheduledCodeReplacesEntryAndEmptyTitleShowsAppName() throws Exception {
        JNIGateway.sendNotification(5, 100L, "old", "old text");
        // Sending a code again replaces its entry and alarm instead of adding a second one.
        JNIGateway.sendNotification(5, 0L, "", "new text");
        assertEquals(List.of(5), savedCodes());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        Notification posted = shadowOf(notifications).getNotification(5);
        // An empty title is replaced by the app name.
        assertEquals(activity.getString(ModooMarbleKakao.R_STRING_APP_NAME), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("new text", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void emptyMessageOrNoExactAlarmSchedulesNothing() throws Exception {
        // Empty and null messages are both skipped.
        JNIGateway.sendNotification(1, 10L, "title", "");
        JNIGateway.sendNotification(2, 10L, "title", null);
        // Without permission for exact alarms, even a valid message schedules nothing.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        JNIGateway.sendNotification(3, 10L, "title", "text");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(List.of(), savedCodes());
    }

    @Test
    public void bootRearmsSavedAlarmsPastOnesIncluded() throws Exception {
        JNIGateway.sendNotification(1, 0L, "t", "due now");
        JNIGateway.sendNotification(2, 3600L, "t", "later");
        // reboot: alarms are gone, the process starts from the saved file
        alarms.cancelAll();
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "localNotifiManager", null);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // The broadcast is restricted to this package so only the app's own receiver gets it.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        idle();
        // Code 1, whose time has already passed, is re-armed along with code 2.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(List.of(1, 2), savedCodes());
    }

    @Test
    public void notificationPermissionIsAskedUntilGranted() {
        JNIGateway.requestNotificationPermission();
        // Without the permission, POST_NOTIFICATIONS is requested.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, asked.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JNIGateway.requestNotificationPermission();
        // Once granted, no new request is made, so the last request is still the first one.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void imageCacheKeepsEachValueInItsColumn() {
        byte[] png = { 1, 2, 3 };
        // The arguments are url, image bytes, size, type and time, which land in the imagesize,
        // imgtype and time columns.
        JNIGateway.myDb_UpdateDb_Excute("http://img/1", png, 11, 22, 33);
        // Writing the same url again replaces its row with the newer values.
        JNIGateway.myDb_UpdateDb_Excute("http://img/1", new byte[] { 9 }, 12, 23, 34);
        JNIGateway.myDb_UpdateDb_Excute("http://img/2", png, 41, 42, 43);
        // new process: values come from the table, not the in-memory map
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);
        assertEquals(34, JNIGateway.getTimetoDB("http://img/1"));
        assertEquals(23, JNIGateway.getImgtypetoDB("http://img/1"));
        assertArrayEquals(new byte[] { 9 }, JNIGateway.getImagetoDB("http://img/1"));
        assertEquals(12, ModooMarbleKakao.getImgSizetoDB("http://img/1"));
        assertEquals(43, JNIGateway.getTimetoDB("http://img/2"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("profileimage.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads the row directly to check each value sits in its own column and the url has one
        // row.
        Cursor row = db.rawQuery("select imagesize, imgtype, time, count(*) from ImageTb where url = ?", new String[] { "http://img/1" });
        row.moveToFirst();
        assertEquals(List.of(12, 23, 34, 1), List.of(row.getInt(0), row.getInt(1), row.getInt(2), row.getInt(3)));
        row.close();
        db.close();

        // An unknown url gives 0 for numbers and null for the image.
        assertEquals(0, JNIGateway.getTimetoDB("http://img/none"));
        assertEquals(0, JNIGateway.getImgtypetoDB("http://img/none"));
        assertNull(JNIGateway.getImagetoDB("http://img/none"));
    }

    /** The request codes in the saved list file, in order. */
    private List<Integer> savedCodes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The file holds one serialized LocalNotifyModel whose list carries the entries.
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("noti.dat"))) {
            for (LocalNotifyModel model : ((LocalNotifyModel) in.readObject()).getNotifyList()) {
                codes.add(model.requestCode);
            }
        }
        return codes;
    }
}
