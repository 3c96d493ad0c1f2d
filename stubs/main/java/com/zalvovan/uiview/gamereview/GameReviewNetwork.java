/*
 * Stand-in for the maker SDK's game review network calls: the review settings request (a real
 * HTTP POST to the url GameReview builds) and the download of the dialog's background image.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewNetwork {
    private static final String TAG = "GameReviewNetwork";
    public static final int BITMAP_SUCCESS = 0;
    public static final int BITMAP_FAILURE = -1;
    private static final int TIMEOUT_MS = 10000;

    public interface GetBitmapListener {
        void onGet(int res, Bitmap bitmap);
    }

    public static void requestGoodReview(String url, String playerId, String gameToken, String version, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Content-Type", "application/json");
        task.addHeader("Accept", "application/json");
        task.addHeader("AccessToken", gameToken);
        task.addHeader("GameCode", gameCode);

        JSONObject body = new JSONObject();
        try {
            body.put("playerId", playerId);
            body.put("gameCode", gameCode);
            body.put("version", version);
            body.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute(body, listener);
    }

    /**
     * Downloads url on a background thread and hands the decoded image (or null with
     * BITMAP_FAILURE) to listener on the main thread.
     */
    public static void getBitmap(Context context, final String url, final GetBitmapListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGet(bitmap != null ? BITMAP_SUCCESS : BITMAP_FAILURE, bitmap);
                        }
                    }
                });
            }
        }, "GameReviewBitmap").start();
    }

    private static Bitmap download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "background image HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "background image: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
