/*
 * Stand-in for the maker SDK's web view screen: a dialog holding a title bar with a close button,
 * a progress bar, the page and a controller bar, as the WebViewConfig asks. The page may end the
 * screen by going to zalvovan://close (resultCode and other query values go back with CLOSED) or
 * report a reward with zalvovan://rewarded; other non-web links open in the matching app.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.uiview.internal.PageWebView;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class WebViewScreen extends ZalvovanDialog {
    static final String SCHEME = "zalvovan";
    static final int ERROR_NO_ACTIVITY = 196610;
    static final int ERROR_NO_URL = 196609;
    private static final String DEFAULT_STROKE_COLOR = "#FFCC00";

    interface Callback {
        void onOpened();

        void onFailed(int errorCode, String message);

        void onRewarded();

        void onClosed(int resultCode, Map<String, String> params);
    }

    private final String url;
    private final WebViewConfig config;
    private final boolean detailTitle;
    private final Callback callback;
    private boolean finished = false;
    private int resultCode = 0;
    private Map<String, String> closeParams = Collections.emptyMap();
    private PageWebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Shows the screen for url, or reports FAILED at once without an activity or a url.
     */
    static void open(Activity activity, String url, WebViewConfig config, boolean detailTitle, Callback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onFailed(ERROR_NO_ACTIVITY, "activity is null or finishing");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onFailed(ERROR_NO_URL, "page url is not configured");
            return;
        }
        WebViewScreen screen = new WebViewScreen(activity, url, config != null ? config : new WebViewConfig(), detailTitle, callback);
        Uri uri = Uri.parse(url);
        WebViewBroadcast.register(screen, uri.isHierarchical() ? uri.getQueryParameter("closeId") : null);
        screen.show();
        callback.onOpened();
    }

    private WebViewScreen(Activity activity, String url, WebViewConfig config, boolean detailTitle, Callback callback) {
        super(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.url = url;
        this.config = config;
        this.detailTitle = detailTitle;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int stroke = dp(2);
        root.setPadding(stroke, stroke, stroke, stroke);
        root.setBackgroundColor(parseColor(config.strokeColor));

        if (config.useTitleBar) {
            LinearLayout titleBar = new LinearLayout(getContext());
            titleBar.setBackgroundColor(Color.WHITE);
            titleView = new TextView(getContext());
            titleView.setTextColor(Color.BLACK);
            titleView.setText(detailTitle ? url : "");
            titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            titleBar.addView(button("Close", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (config.useProgressBar) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(true);
            root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        webView = new PageWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ScreenClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (config.useControllerBar) {
            root.addView(controllerBar(config.controllerBarConfig), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (config.useDim) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount(0.6f);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        webView.loadUrl(url);
    }

    private LinearLayout controllerBar(WebViewConfig.ControllerBarConfig bar) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.LTGRAY);
        if (bar.useBack) {
            layout.addView(button("Back", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }));
        }
        if (bar.useForward) {
            layout.addView(button("Forward", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }));
        }
        if (bar.useRefresh) {
            layout.addView(button("Refresh", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            }));
        }
        if (bar.useBrowser) {
            layout.addView(button("Browser", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
                }
            }));
        }
        if (bar.useShare) {
            layout.addView(button("Share", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                    startOutside(Intent.createChooser(share, null));
                }
            }));
        }
        return layout;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(TextUtils.isEmpty(color) ? DEFAULT_STROKE_COLOR : color);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(DEFAULT_STROKE_COLOR);
        }
    }

    private void startOutside(Intent intent) {
        try {
            getOwnerActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.zalvovan.Log.w("WebViewScreen", "no app for " + intent);
        }
    }

    private void fail(int errorCode, String message) {
        if (!finished) {
            finished = true;
            callback.onFailed(errorCode, message);
        }
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WebViewBroadcast.unregister(this);
        if (!finished) {
            finished = true;
            callback.onClosed(resultCode, closeParams);
        }
    }

    private class ScreenClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String link) {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            if (SCHEME.equalsIgnoreCase(scheme)) {
                if ("close".equalsIgnoreCase(uri.getHost())) {
                    Map<String, String> params = new LinkedHashMap<>();
                    for (String name : uri.getQueryParameterNames()) {
                        params.put(name, uri.getQueryParameter(name));
                    }
                    String code = params.remove("resultCode");
                    try {
                        resultCode = code == null ? 0 : Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        resultCode = 0;
                    }
                    closeParams = params;
                    dismiss();
                } else if ("rewarded".equalsIgnoreCase(uri.getHost())) {
                    callback.onRewarded();
                }
                return true;
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            startOutside(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String link, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String link) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (titleView != null && !detailTitle && !TextUtils.isEmpty(view.getTitle())) {
                titleView.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            fail(errorCode, description);
        }
    }
}
