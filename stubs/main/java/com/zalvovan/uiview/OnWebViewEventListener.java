/*
 * Stand-in for the maker SDK's web view screen event listener.
 */
package com.zalvovan.uiview;

public interface OnWebViewEventListener {
    void onEvent(WebViewState state, WebViewResult result);
}
