/*
 * Stand-in for the web engine under the maker SDK's screens: an android WebView that fetches its
 * http(s) pages itself over HttpURLConnection on a background thread, sending and keeping cookies
 * through the shared CookieManager, offering each redirect to the WebViewClient as a new url,
 * and reporting start, finish and errors to that client before it shows the page with
 * loadDataWithBaseURL.
 */
package com.zalvovan.uiview.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageWebView extends WebView {
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewClient client = new WebViewClient();
    private String currentUrl;
    private int loadSerial;

    public PageWebView(Context context) {
        super(context);
    }

    public PageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
        super.setWebViewClient(client);
    }

    @Override
    public void loadUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            super.loadUrl(url);
            return;
        }
        load(url, 0);
    }

    @Override
    public void reload() {
        if (currentUrl != null) {
            load(currentUrl, 0);
        } else {
            super.reload();
        }
    }

    @Override
    public String getUrl() {
        return currentUrl != null ? currentUrl : super.getUrl();
    }

    private void load(final String url, final int redirects) {
        final int serial = ++loadSerial;
        currentUrl = url;
        client.onPageStarted(this, url, null);
        final String cookie = CookieManager.getInstance().getCookie(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Page page = fetch(url, cookie);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial == loadSerial) {
                            deliver(url, page, redirects);
                        }
                    }
                });
            }
        }, "PageWebView").start();
    }

    private void deliver(String url, Page page, int redirects) {
        for (String setCookie : page.setCookies) {
            CookieManager.getInstance().setCookie(url, setCookie);
        }
        // Past ten redirects, the 3xx response body is shown as the page, where WebView would end
        // the load with a too-many-redirects error.
        if (page.location != null && redirects < MAX_REDIRECTS) {
            String next;
            try {
                next = new URL(new URL(url), page.location).toString();
            } catch (IOException e) {
                next = page.location;
            }
            if (client.shouldOverrideUrlLoading(this, next)) {
                return;
            }
            if (next.startsWith("http://") || next.startsWith("https://")) {
                load(next, redirects + 1);
            } else {
                super.loadUrl(next);
            }
            return;
        }
        if (page.error != null || page.status >= 400) {
            // An HTTP status of 400 or more goes to onReceivedError as ERROR_UNKNOWN and its body
            // is not shown, unlike WebView, which reports it through onReceivedHttpError and still
            // shows the server's page.
            int errorCode = page.error != null ? WebViewClient.ERROR_CONNECT : WebViewClient.ERROR_UNKNOWN;
            String description = page.error != null ? page.error : "HTTP " + page.status;
            client.onReceivedError(this, errorCode, description, url);
            client.onPageFinished(this, url);
            return;
        }
        loadDataWithBaseURL(url, page.body, page.mimeType, "UTF-8", url);
        client.onPageFinished(this, url);
    }

    private static Page fetch(String url, String cookie) {
        Page page = new Page();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(cookie)) {
                // Only this Cookie header is set, so the request carries HttpURLConnection's
                // default User-Agent, not the WebSettings user agent that WebView sends.
                connection.setRequestProperty("Cookie", cookie);
            }
            page.status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    page.setCookies.addAll(header.getValue());
                }
            }
            if (page.status >= 300 && page.status < 400) {
                page.location = connection.getHeaderField("Location");
            }
            String contentType = connection.getContentType();
            if (contentType != null) {
                page.mimeType = contentType.split(";")[0].trim();
            }
            InputStream in = page.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                // Every body is decoded as UTF-8 whatever charset the Content-Type names, unlike
                // WebView, which uses the response's charset.
                page.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            page.error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return page;
    }

    private static class Page {
        int status;
        String location;
        String mimeType = "text/html";
        String body = "";
        String error;
        final List<String> setCookies = new ArrayList<>();
    }
}
