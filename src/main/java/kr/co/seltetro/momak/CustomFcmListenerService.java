/*
 * Turns an incoming push data message into a system notification. inGameNotification reads the
 * payload keys and hands the picture and large-icon sources to setImageBitmap. That method loads
 * local files at once and downloads http(s) URLs on a thread pool, then its completion callback
 * builds and posts the notification plus a group summary. The two bitmap fields belong to each
 * message's callback: setImageBitmap clears and fills them and the callback reads them, so the
 * callback must run only after loading ends. Notification ids come from a counter kept in shared
 * preferences.
 */
package kr.co.seltetro.momak;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.remote.AbstractFcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFcmListenerService extends AbstractFcmListenerService {

    private static String TAG = "CustomFcmService";

    /**
     * A missing title falls back to the app label and a missing alert to empty text. big-title,
     * big-alert, the picture url and execute-data.url come from the optional content-data JSON
     * string; if that string is not valid JSON, all four stay empty.
     */
    @Override
    public void inGameNotification(RemoteMessage remoteMessage) {
        Log.d(TAG, "inGameNotification");
        final Context context = getApplicationContext();

        final Map<String, String> data = remoteMessage.getData();

        // A fresh id per message, so each post adds a notification rather than replacing an
        // earlier one.
        final int notificationID = getNotificationId();

        String titleString = data.get("title");
        final String title = titleString == null ? getApplicationName() : titleString;

        String alertString = data.get("alert");
        final String message = alertString == null ? "" : alertString;

        String largeIconURL = data.get("large-icon");
        if(largeIconURL == null) {
            largeIconURL = "";
        }

        String bigImageURL = "";
        String bigMessage = "";
        String bigTitle = "";
        String executeURL = "";

        String contentDataJsonString = data.get("content-data");
        if (contentDataJsonString != null) {
            try {
                JSONObject contentDataJson = new JSONObject(contentDataJsonString);
                bigTitle = contentDataJson.optString("big-title", "");
                bigMessage = contentDataJson.optString("big-alert", "");
                bigImageURL = contentDataJson.optString("url", "");

                JSONObject executeDataJson = contentDataJson.optJSONObject("execute-data");
                if (executeDataJson != null) {
                    executeURL = executeDataJson.optString("url", "");
                }
            } catch (JSONException ignored) {
            }
        }

        // Final copies so the anonymous callback below can capture them, since the locals they
        // come from are reassigned above.
        final String finalExecuteURL = executeURL;
        final String finalBigMessage = bigMessage;
        final String finalBigTitle = bigTitle;

        // The callback runs on this thread when neither source needs downloading, and otherwise on
        // a pool thread once the downloads end or time out.
        setImageBitmap(bigImageURL, largeIconURL, new CompleteListener() {
            @Override
            public void onCompleteListener() {
                // Milliseconds modulo 100,000,000 give 0 to 99,999,999, and the dismiss intent
                // uses one less, so the two pending intents get distinct request codes: for
                // example 12,345,678 for the tap and 12,345,677 for dismissal.
                final int requestCode = (int)(System.currentTimeMillis() % 100000000);
                PendingIntent notificationIntent = getNotificationClickIntent(context, finalExecuteURL, requestCode);
                PendingIntent notificationDismissIntent = getNotificationDismissIntent(context, requestCode - 1);
                // Ensures the "default" channel named by both builders exists before posting on
                // Android 8.0 and later.
                createDefaultChannel();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                        .setContentTitle(fromHtml(title))
                        .setContentText(fromHtml(message))
                        .setSmallIcon(getSmallIconResourceId())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                // All message notifications share one group, and GROUP_ALERT_CHILDREN makes the
                // children alert while the summary posted below stays silent.
                builder.setGroup(DEFAULT_GROUP_KEY)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

                if (mLargeIconBitmap != null) {
                    builder.setLargeIcon(mLargeIconBitmap);
                }

                // An expanded style is added only when there is a picture or a big title or text,
                // and empty big fields fall back to the normal title and message. A picture
                // selects BigPictureStyle with the text as its summary; otherwise BigTextStyle is
                // used.
                if (mImageBitmap != null || !finalBigMessage.isEmpty() || !finalBigTitle.isEmpty()) {
                    String bigContentTitleString = !finalBigTitle.isEmpty() ? finalBigTitle : title;
                    String bigTextString = !finalBigMessage.isEmpty() ? finalBigMessage : message;
                    NotificationCompat.Style notificationStyle = (mImageBitmap != null) ?
                            new NotificationCompat.BigPictureStyle()
                                    .bigPicture(mImageBitmap)
                                    .setBigContentTitle(fromHtml(bigContentTitleString))
                                    .setSummaryText(fromHtml(bigTextString)) :
                            new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(fromHtml(bigContentTitleString))
                                    .bigText(fromHtml(bigTextString));

                    builder.setStyle(notificationStyle);
                }

                // A null result from the inherited intent helpers leaves that tap or dismiss
                // action unset instead of failing.
                if (notificationIntent != null) {
                    builder.setContentIntent(notificationIntent);
                }

                if (notificationDismissIntent != null) {
                    builder.setDeleteIntent(notificationDismissIntent);
                }

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.notify(notificationID, builder.build());
                // The summary always reuses DEFAULT_GROUP_ID, so each post replaces the single
                // summary instead of stacking new ones.
                notificationManagerCompat.notify(DEFAULT_GROUP_ID, makeGroupNotification());
            }
        });
    }

    /**
     * Reads the last id, resets it to 0 once it has reached NOTIFICATION_ID_LIMIT, then
     * increments and stores it, so ids run 1, 2, 3 and wrap back to 1 after the limit.
     */
    private int getNotificationId() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME_NOTIFICATION_ID, Context.MODE_PRIVATE);
        int notificationId = prefs.getInt(SHARED_PREF_KEY_NOTIFICATION_ID, 0);
        notificationId = notificationId >= NOTIFICATION_ID_LIMIT ? 0 : notificationId;
        notificationId++;
        prefs.edit().putInt(SHARED_PREF_KEY_NOTIFICATION_ID, notificationId).apply();

        return notificationId;
    }

    private static final int NOTIFICATION_ID_LIMIT = 200000000;
    private static final String SHARED_PREF_NAME_NOTIFICATION_ID = "NotificationID";
    private static final String SHARED_PREF_KEY_NOTIFICATION_ID = "notificationId";
    private static final String DEFAULT_GROUP_KEY = "Default";
    private static final int DEFAULT_GROUP_ID = 200000000;
    /**
     * A cached pool: the outer task in setImageBitmap holds one thread while invokeAll runs each
     * download on further threads.
     */
    private final ExecutorService imageDownloadThreadPool = Executors.newCachedThreadPool();

    /**
     * Runs for every notification; creating a channel whose id already exists does not reset the
     * importance or other settings the user changed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "default";
            String PUSH_NOTIFICATION_CHANNEL_NAME = "Channel";
            String NOTIFICATION_CHANNEL_DESCRIPTION = "NOTIFICATION_CHANNEL_DESCRIPTION";

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, PUSH_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            // Private visibility hides the content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setLightColor(Color.GREEN);
            channel.enableLights(true);
            channel.enableVibration(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Signals that image loading has ended, successfully or not, and is called once per
     * setImageBitmap call.
     */
    private abstract static class CompleteListener {
        /**
         * Written by setImageBitmap or its download tasks and read by the completion callback;
         * null means no image was given or loading failed. Each message has its own listener, so
         * a later message cannot change them.
         */
        Bitmap mImageBitmap;
        Bitmap mLargeIconBitmap;

        abstract void onCompleteListener();
    }

    /**
     * Target bounds for sampling local image files; downloaded images are decoded at full size.
     */
    private static final int IMAGE_SIZE_WIDTH = 1000;
    private static final int IMAGE_SIZE_HEIGHT = 400;

    /**
     * Prefers a drawable named push_icon in this package. getIdentifier returns 0 when it is
     * absent, and the app's own icon is used instead.
     */
    private int getSmallIconResourceId() {
        Resources resources = getResources();
        int smallIconId = resources.getIdentifier("push_icon", "drawable", getPackageName());
        if (smallIconId == 0) {
            smallIconId = getApplicationInfo().icon;
        }

        return smallIconId;
    }

    /**
     * Converts HTML markup in payload text into styled text, so tags show as formatting rather
     * than literally.
     */
    private Spanned fromHtml(String source){
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Summary entry for the group, with the same group key, setGroupSummary(true) and the app name
     * as its only text.
     */
    private Notification makeGroupNotification() {
        String applicationName = getApplicationName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setContentTitle(applicationName)
                .setContentTitle(applicationName)
                .setContentText(applicationName)
                .setSmallIcon(getSmallIconResourceId())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(DEFAULT_GROUP_KEY)
                .setGroupSummary(true).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setAutoCancel(true);

        return builder.build();
    }

    private String getApplicationName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    private void setImageBitmap(String fileUrlString, String largeIconUrlString, CompleteListener listener) {
        listener.mImageBitmap = null;
        listener.mLargeIconBitmap = null;
        ArrayList<Callable<Object>> callableList = new ArrayList<>();
        if(!fileUrlString.isEmpty()) {
            if(fileUrlString.contains("http://") || fileUrlString.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        listener.mImageBitmap = downloadBitmap(fileUrlString);
                        return this;
                    }
                });
            } else {
                listener.mImageBitmap = loadBitmap(fileUrlString);
            }
        }

        if(!largeIconUrlString.isEmpty()) {
            if(largeIconUrlString.contains("http://") || largeIconUrlString.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        listener.mLargeIconBitmap = downloadBitmap(largeIconUrlString);
                        return this;
                    }
                });
            } else {
                listener.mLargeIconBitmap = loadBitmap(largeIconUrlString);
            }
        }

        // With nothing to download, the listener runs at once on the calling thread; otherwise a
        // pool task waits for the downloads and then calls it.
        if(callableList.isEmpty()) {
            listener.onCompleteListener();
        } else {
            imageDownloadThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits up to 20 seconds for all downloads together and cancels those not
                        // finished. The listener runs regardless, even after an interrupt,
                        // possibly with a bitmap still null.
                        imageDownloadThreadPool.invokeAll(callableList, 20000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    listener.onCompleteListener();
                }
            });
        }
    }

    /**
     * Uses 15-second connect and read timeouts and returns null on any I/O error; decodeStream
     * also yields null when the bytes are not a decodable image.
     */
    private Bitmap downloadBitmap(String urlString) {
        try {
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.connect();

            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the width and height
     * without allocating pixels, and the second decodes with the sample size derived from them.
     * Any exception or unreadable file gives null.
     */
    private Bitmap loadBitmap(String filePath) {
        Bitmap decodedBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            decodedBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            decodedBitmap = null;
        }

        return decodedBitmap;
    }

    /**
     * Doubles the factor while both halved dimensions divided by it still reach the bounds. For
     * example, 4000x1600 has halves 2000x800: the checks at 1 and 2 pass and the check at 4 fails,
     * so 4 is returned and the image decodes at 1000x400. An image within both bounds, or one that
     * is only wide such as 1200x300, keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > IMAGE_SIZE_HEIGHT || width > IMAGE_SIZE_WIDTH) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= IMAGE_SIZE_HEIGHT
                    && (halfWidth / inSampleSize) >= IMAGE_SIZE_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
