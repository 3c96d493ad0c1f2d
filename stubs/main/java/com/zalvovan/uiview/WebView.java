/*
 * Stand-in for the maker SDK's web view screen builder: WebView.contents(kind).config(..)
 * .listener(..).show() opens the page of that kind from the session's URL map and reports
 * OPENED when shown, CLOSED (with the page's result code) when closed, FAILED when there is no
 * activity or url or the page cannot load, and REWARDED when the page reports a reward.
 */
package com.zalvovan.uiview;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.contents.Contents;

import java.util.Map;

public class WebView {
    private final Contents contents;
    private WebViewConfig config;
    private OnWebViewEventListener listener;

    private WebView(Contents contents) {
        this.contents = contents;
    }

    public static WebView contents(Contents contents) {
        return new WebView(contents);
    }

    public WebView config(WebViewConfig config) {
        this.config = config;
        return this;
    }

    public WebView listener(OnWebViewEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        String url = contents != null ? contents.getUrl() : null;
        boolean detailTitle = contents != null && contents.useDetailTitle();
        WebViewScreen.open(ActivityManager.getInstance().getActivity(), url, config, detailTitle, new WebViewScreen.Callback() {
            @Override
            public void onOpened() {
                report(WebViewState.OPENED, 0);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                report(WebViewState.FAILED, errorCode);
            }

            @Override
            public void onRewarded() {
                report(WebViewState.REWARDED, 0);
            }

            @Override
            public void onClosed(int resultCode, Map<String, String> params) {
                report(WebViewState.CLOSED, resultCode);
            }
        });
    }

    private void report(WebViewState state, int resultCode) {
        if (listener != null) {
            listener.onEvent(state, new WebViewResult(resultCode));
        }
    }
}
