/*
 * Stand-in for the maker SDK's general web view content: shows the url it is given.
 */
package com.zalvovan.uiview.contents;

public class CommonWebView extends Contents {
    private final String url;

    public CommonWebView(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
