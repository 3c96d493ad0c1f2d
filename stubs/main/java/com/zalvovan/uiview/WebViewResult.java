/*
 * Stand-in for the maker SDK's web view screen result: the code the page closed the screen with
 * (1 when an opinion page was submitted, 0 for a plain close).
 */
package com.zalvovan.uiview;

public class WebViewResult {
    private final int resultCode;

    public WebViewResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
