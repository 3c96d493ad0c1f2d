/*
 * Tests the progress notification that the native side starts with JniInitialize, which runs
 * through ProgressService, and stops with JniTerminateService. Each test clears the static
 * mInstance by reflection so an instance left by an earlier test cannot make JniInitialize act as
 * if one is already running, then launches the app. Robolectric only records a service start, so
 * startService runs the service's create and start command from the recorded intent. Progress then
 * comes from advancing the main looper clock, and the native polls and updates are checked through
 * the recorded calls.
 */
package kr.co.seltetro.notification.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ralnomex.ModooMarbleKakao.AppTestBase;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * launch, activity, idle, calls and args come from AppTestBase.
 */
public class LocalNotificationProgressTest extends AppTestBase {
    private NotificationManager notifications;
    private ShadowApplication app;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(LocalNotificationProgress.class, "mInstance", null);
        launch(null);
        notifications = activity.getSystemService(NotificationManager.class);
        app = shadowOf(activity.getApplication());
    }

    @Test
    public void patchProgressShowsUpdatesEndAndDismissal() throws Exception {
        LocalNotificationProgress.JniInitialize(77, "Patch", true, "patch");
        ServiceController<LocalNotificationProgress.ProgressService> service = startService();
        assertEquals("Patch", notifications.getNotificationChannel("patch").getDescription());
        // The notification posted under id 77 is the very one the service runs in the foreground
        // with.
        assertSame(shadowOf(notifications).getNotification(77), shadowOf(service.get()).getLastForegroundNotification());

        idle();
        // In this run each second of looper time moves the shown progress up by 25, from 25 to
        // 100, with the percent in the text.
        for (int step = 25; step <= 100; step += 25) {
            Notification shown = assertShown(step, "Downloading patch " + step + "%");
            // The notification is ongoing, alerts once and belongs to a foreground service.
            assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_FOREGROUND_SERVICE, shown.flags);
            advance(1);
        }
        // After the last advance the same id shows "Patch complete" at 100.
        Notification end = assertShown(100, "Patch complete");
        // Once the patch has ended polling stops: three more seconds add no nativeIsPatchEnd call.
        int polls = calls("LocalNotificationProgress.nativeIsPatchEnd").size();
        advance(3);
        assertEquals(polls, calls("LocalNotificationProgress.nativeIsPatchEnd").size());

        // Sending the delete intent acts as the user swiping the notification away, which reports
        // exactly one nativeUserRemoveProgress with id 77.
        end.deleteIntent.send();
        idle();
        assertEquals(List.of(args(77)), calls("LocalNotificationProgress.nativeUserRemoveProgress"));
        // Tapping the finished notification opens the main activity.
        Intent tap = shadowOf(end.contentIntent).getSavedIntent();
        assertEquals(ModooMarbleKakao.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void terminateStopsPollingAndServiceAndSecondInitStartsNothing() {
        LocalNotificationProgress.JniInitialize(5, "Patch", true, "patch");
        startService();
        // A second init while the service runs starts nothing and keeps id 5.
        LocalNotificationProgress.JniInitialize(6, "Again", true, "patch");
        assertNull(app.getNextStartedService());
        idle();
        assertTrue(shadowOf(notifications).getNotification(5) != null);

        // Terminate cancels the notification at once, stops the service, and no
        // nativeUpdatePatchValue calls follow.
        LocalNotificationProgress.JniTerminateService();
        assertNull(shadowOf(notifications).getNotification(5));
        assertEquals(LocalNotificationProgress.ProgressService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
        int updates = calls("LocalNotificationProgress.nativeUpdatePatchValue").size();
        advance(3);
        assertEquals(updates, calls("LocalNotificationProgress.nativeUpdatePatchValue").size());

        // once terminated, the next init starts the service again
        LocalNotificationProgress.JniInitialize(8, "Next", true, "patch");
        startService();
        idle();
        assertTrue(shadowOf(notifications).getNotification(8) != null);
    }

    /** Android starts the service that JniInitialize asked for. */
    private ServiceController<LocalNotificationProgress.ProgressService> startService() {
        // Consumes the next recorded service start, so each call must match exactly one
        // JniInitialize that started the service.
        Intent started = app.getNextStartedService();
        assertEquals(LocalNotificationProgress.ProgressService.class.getName(), started.getComponent().getClassName());
        // startCommand is run with flags 0 and start id 1.
        return Robolectric.buildService(LocalNotificationProgress.ProgressService.class, started).create().startCommand(0, 1);
    }

    /**
     * Reads notification 77, checks its maximum of 100, its progress and text, and returns it for
     * further checks.
     */
    private Notification assertShown(int progress, String text) {
        Notification n = shadowOf(notifications).getNotification(77);
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(progress, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        return n;
    }

    private static void advance(int seconds) {
        // Moves the main looper clock on and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
