/*
 * Stand-in for the maker SDK's cookie helper: prepares the framework cookie store so that
 * CookieManager and CookieSyncManager can be used from the application context.
 */
package com.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {

    public static void start(Context context) {
        // CookieSyncManager.getInstance() throws until createInstance has run once.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
