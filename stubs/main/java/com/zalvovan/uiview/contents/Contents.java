/*
 * Stand-in for the maker SDK's web view content kind: which page a web view screen shows. Most
 * kinds take their page from the session's URL map (res/xml/nmconfiguration.xml) under their own
 * key, with the kind's path or query added.
 */
package com.zalvovan.uiview.contents;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

public abstract class Contents {

    /**
     * The page url, or null when the URL map has no page for this kind.
     */
    public abstract String getUrl();

    /**
     * Whether the screen's title bar shows the page url instead of the page title.
     */
    public boolean useDetailTitle() {
        return false;
    }

    /**
     * The url under key in the session's URL map with suffix added, or null when there is none.
     */
    protected static String fromUrlMap(String key, String suffix) {
        String base = SessionImpl.getInstance().getUrl(key);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base + (suffix == null ? "" : suffix);
    }

    protected static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }
}
