/*
 * Stand-in for the maker SDK's review opinion page content: the url GameReview builds, with the
 * title bar showing that url when useDetailTitleBar is set.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.uiview.contents.CommonWebView;

public class OpinionContents extends CommonWebView {
    private final boolean useDetailTitleBar;

    public OpinionContents(String url, boolean useDetailTitleBar) {
        super(url);
        this.useDetailTitleBar = useDetailTitleBar;
    }

    @Override
    public boolean useDetailTitle() {
        return useDetailTitleBar;
    }
}
