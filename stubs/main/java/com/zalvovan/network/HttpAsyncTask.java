/*
 * Stand-in for the maker SDK's HTTP request task: it really makes the request (on a background
 * thread, with the configured timeout) and reports on the main thread. A 2xx answer gives code 0
 * and the body; any other status gives 65538 with the status and the server's body in the
 * message; a failed connection gives 65537.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpAsyncTask {
    private static final String TAG = "HttpAsyncTask";

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null)
            headers.put(name, value);
    }

    /** params: the body (a JSONObject, a String or null), then the HttpAsyncTaskListener. */
    public void execute(Object... params) {
        final Object body = params.length > 0 ? params[0] : null;
        final HttpAsyncTaskListener listener = params.length > 1 ? (HttpAsyncTaskListener) params[1] : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] text = {null};
                final Result result = request(body, text);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onReceive(result, text[0]);
                    }
                });
            }
        }, TAG).start();
    }

    private Result request(Object body, String[] text) {
        HttpURLConnection connection = null;
        try {
            int timeout = Math.max(1, Configuration.getHttpTimeOutSec()) * 1000;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            if (body != null && !"GET".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            text[0] = in == null ? "" : read(in);
            Log.d(TAG, method + " " + url + " -> " + status);
            if (status >= 200 && status < 300)
                return new Result(0, "Success");
            return new Result(65538, status, "HTTP " + status + " " + text[0]);
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return new Result(65537, -1, e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
