/*
 * Stand-in for the maker SDK's review helper (a Kotlin object, hence INSTANCE): the gateway url
 * from the session's URL map and url normalising.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.base.PlatformDetails;

public final class ReviewUtil {
    public static final ReviewUtil INSTANCE = new ReviewUtil();

    private ReviewUtil() {
    }

    public String getGatewayUrl() {
        return PlatformDetails.INSTANCE.getGatewayUrl();
    }

    /**
     * Collapses runs of "/" into one, except the "//" after a scheme's ":".
     */
    public String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("(?<!:)/{2,}", "/");
    }
}
