/*
 * Tests of the push bridge built on AppTestBase's launch, idle, calls and args helpers. One test
 * schedules local notifications through AlarmManager, fires an alarm to post a notification tagged
 * "LocalPushNotification" under the given ID, and checks cancelling by ID and cancelling all. The
 * others check that the three allow-push flags are stored and read back, and that a missing
 * network reaches the game as a failure JSON.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;

import com.ralnomex.ModooMarbleKakao.AppTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class N2ZalvovanSPushTest extends AppTestBase {
    /**
     * The success JSON; its length is passed to the game as the third argument after the success
     * flag and the JSON.
     */
    private static final String RESULT = "{\"domain\":\"ZALVOVAN_DOMAIN\",\"code\":0,\"detailCode\":0,\"message\":\"Success\"}";

    @Test
    public void localPushFiresAndCancels() {
        launch(null);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Taken before scheduling, so a 30-second delay should trigger at before + 30000 ms, give
        // or take the 1000 ms tolerance.
        long before = System.currentTimeMillis();
        N2ZalvovanSPush.JsetLocalNotification(30, "Daily bonus", "Come and get it", 3, "{\"gift\":\"dice\"}");
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(before + 30000, alarm.getTriggerAtMs(), 1000);
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        Notification posted = shadowOf(notifications).getNotification("LocalPushNotification", 3);
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and get it", posted.extras.getString(Notification.EXTRA_TEXT));
        // The extras JSON comes back unchanged as the "extras" string extra of the notification's
        // content intent.
        assertEquals("{\"gift\":\"dice\"}", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("extras"));

        N2ZalvovanSPush.JsetLocalNotification(60, "a", "one", 4, "{}");
        N2ZalvovanSPush.JsetLocalNotification(90, "b", "two", 5, "{}");
        // Cancelling ID 4 leaves the posted notification 3 in place; after cancelling 3 as well,
        // one alarm is left, the one for ID 5.
        N2ZalvovanSPush.JcancelPushNotification(4);
        idle();
        assertNotNull(shadowOf(notifications).getNotification("LocalPushNotification", 3));
        N2ZalvovanSPush.JcancelPushNotification(3);
        idle();
        assertNull(shadowOf(notifications).getNotification("LocalPushNotification", 3));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        N2ZalvovanSPush.JcancelAllPushNotification();
        idle();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void allowPushFlagsAreKeptAndAnswered() {
        launch(null);
        // Before any set, get reports success and all three flags false.
        N2ZalvovanSPush.JgetAllowPushNotification();
        idle();
        assertEquals(List.of(args(true, RESULT, RESULT.length(), false, false, false)),
                calls("N2ZalvovanSPush.nativeGetAllowPushNotification"));

        // Set answers with the success flag, JSON and length only; the following get is the second
        // recorded call and returns the flags as set: true, false, true.
        N2ZalvovanSPush.JsetAllowPushNotification(true, false, true);
        idle();
        assertEquals(List.of(args(true, RESULT, RESULT.length())), calls("N2ZalvovanSPush.nativeSetAllowPushNotification"));
        N2ZalvovanSPush.JgetAllowPushNotification();
        idle();
        assertEquals(args(true, RESULT, RESULT.length(), true, false, true),
                calls("N2ZalvovanSPush.nativeGetAllowPushNotification").get(1));
    }

    @Test
    public void allowPushFailuresReachTheGame() {
        launch(null);
        // The push server cannot be reached.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Both get and set report this same failure JSON and its length, and get also reports all
        // three flags false.
        String failed = "{\"domain\":\"ZALVOVAN_DOMAIN\",\"code\":65537,\"detailCode\":-1,\"message\":\"Network is not connected.\"}";
        N2ZalvovanSPush.JgetAllowPushNotification();
        idle();
        assertEquals(List.of(args(false, failed, failed.length(), false, false, false)),
                calls("N2ZalvovanSPush.nativeGetAllowPushNotification"));
        N2ZalvovanSPush.JsetAllowPushNotification(true, true, true);
        idle();
        assertEquals(List.of(args(false, failed, failed.length())), calls("N2ZalvovanSPush.nativeSetAllowPushNotification"));
    }
}
