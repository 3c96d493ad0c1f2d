/*
 * Tests that data messages handed to CustomFcmListenerService become posted notifications. The
 * message's title and alert become the title and text. The content-data JSON adds a big-picture or
 * big-text style, the tap target and a group summary. Pictures are served by a local HttpServer or
 * read from a file. waitFor polls the notification manager because a picture download can finish
 * on another thread. Notification ids come from a counter in shared preferences that wraps after
 * 200000000.
 */
package kr.co.seltetro.momak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ralnomex.ModooMarbleKakao.AppTestBase;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class CustomFcmListenerServiceTest extends AppTestBase {
    private NotificationManager notifications;

    @Before
    public void start() {
        launch(null);
        notifications = activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void dataMessageWithPictureBecomesNotification() throws Exception {
        byte[] png = png();
        AtomicInteger served = new AtomicInteger();
        // Port 0 binds any free port; the URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event.png", exchange -> {
            // Counts downloads, so the test can check the picture was fetched once.
            served.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event.png";
            // content-data carries the big title and summary, the picture url, and in execute-data
            // the link a tap opens.
            deliver("Event", "Come back", "{\"big-title\":\"Big <b>news</b>\",\"big-alert\":\"All day\",\"url\":\"" + url
                    + "\",\"execute-data\":{\"url\":\"nmmomak://open?ParamType=Push&ExtraData=7\"}}");
            // The first notification of a fresh counter is posted under id 1.
            Notification posted = waitFor(1);
            assertEquals(1, served.get());
            assertEquals("default", posted.getChannelId());
            assertEquals("Event", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The big title is rendered from HTML, so its text without the tag is "Big news".
            assertEquals("Big news", posted.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
            assertEquals("All day", posted.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
            assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
            assertEquals(PushCommon.GetBaseIcon(activity), posted.getSmallIcon().getResId());

            Intent click = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, click.getAction());
            // The tap opens the app's main activity with the execute-data url as intent data.
            assertEquals("nmmomak://open?ParamType=Push&ExtraData=7", click.getDataString());
            assertEquals(ModooMarbleKakao.class.getName(), click.getComponent().getClassName());
            // Dismissing the notification sends a broadcast.
            assertTrue(shadowOf(posted.deleteIntent).isBroadcast());
            // The group summary is posted under id 200000000, the counter's limit.
            Notification summary = waitFor(200000000);
            assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
            assertEquals("Default", summary.getGroup());
        } finally {
            // A zero delay stops the server immediately.
            server.stop(0);
        }
    }

    @Test
    public void messageRules() throws Exception {
        // no title: the app's label; big text without picture falls back to the message
        deliver(null, "Only text", "{\"big-title\":\"Long title\"}");
        Notification first = waitFor(1);
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
                first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), first.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Only text", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // With no execute-data, the tap intent has no data.
        assertNull(shadowOf(first.contentIntent).getSavedIntent().getData());

        // a local picture file is loaded at once; content-data that is no JSON gives no style
        File picture = new File(activity.getFilesDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        deliver("t", "m", "{\"url\":\"" + picture.getPath() + "\"}");
        assertNotNull(waitFor(2).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
        deliver("t", "m", "not json");
        // Unparsable content-data posts a plain notification with no style template.
        assertNull(waitFor(3).extras.getString(Notification.EXTRA_TEMPLATE));

        // ids wrap to 1 after the limit
        activity.getSharedPreferences("NotificationID", Context.MODE_PRIVATE).edit().putInt("notificationId", 200000000).commit();
        deliver("wrapped", "m", null);
        assertEquals("wrapped", waitFor(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void laterMessageLeavesEarlierPictureAlone() throws Exception {
        File picture = new File(activity.getFilesDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        byte[] png = png();
        // Holds the icon download open until the second message has been posted.
        CountDownLatch secondPosted = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            try {
                secondPosted.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            // the same service gets a second message while the first one's icon downloads
            ServiceController<CustomFcmListenerService> service = Robolectric.buildService(CustomFcmListenerService.class).create();
            Intent first = message("First", "{\"url\":\"" + picture.getPath() + "\"}");
            // The large icon comes from the blocked server, so the first message cannot be posted
            // until the latch is released.
            first.putExtra("large-icon", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            service.withIntent(first).startCommand(0, 1);
            service.withIntent(message("Second", null)).startCommand(0, 2);
            // The second message is posted at id 2 without a picture while the first is still
            // waiting.
            assertNull(waitFor(2).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
            secondPosted.countDown();
            // Once released, the first message still carries its own local picture, so the second
            // message did not overwrite it.
            assertNotNull(waitFor(1).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Same extras as deliver but without a message id, sent to an existing service instead of a
     * new one.
     */
    private Intent message(String title, String contentData) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("alert", "m");
        data.putString("content-data", contentData);
        return new Intent("com.google.firebase.MESSAGING_EVENT").setClass(activity, CustomFcmListenerService.class).putExtras(data);
    }

    /** FCM hands a data message to the app's messaging service. */
    private void deliver(String title, String alert, String contentData) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("alert", alert);
        data.putString("content-data", contentData);
        // The message id is sent as an extra, the way FCM delivers it alongside the data.
        data.putString("google.message_id", "0:1");
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(activity, CustomFcmListenerService.class).putExtras(data);
        // A new service instance is created for each delivered message.
        Robolectric.buildService(CustomFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private Notification waitFor(int id) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, and returns null if nothing was posted.
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(id) == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(notifications).getNotification(id);
    }

    private static byte[] png() {
        // A small opaque 8x4 bitmap, so the decoded picture is non-null.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2080ff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
