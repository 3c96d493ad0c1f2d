/*
 * Stand-in for the maker SDK's web view broadcast: open web view screens register here under the
 * closeId their page url carries, and requestClose closes the open screens with that closeId.
 */
package com.zalvovan.uiview.internal.util;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebViewBroadcast {
    private static final Map<Dialog, String> openScreens = new LinkedHashMap<>();

    public static synchronized void register(Dialog screen, String closeId) {
        openScreens.put(screen, closeId);
    }

    public static synchronized void unregister(Dialog screen) {
        openScreens.remove(screen);
    }

    /**
     * The context is not needed for the screens of this process; null is accepted.
     */
    public static void requestClose(Context context, String closeId) {
        if (closeId == null) {
            return;
        }
        List<Dialog> toClose = new ArrayList<>();
        synchronized (WebViewBroadcast.class) {
            for (Map.Entry<Dialog, String> entry : openScreens.entrySet()) {
                if (closeId.equals(entry.getValue())) {
                    toClose.add(entry.getKey());
                }
            }
        }
        for (Dialog screen : toClose) {
            screen.dismiss();
        }
    }
}
