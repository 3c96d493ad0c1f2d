/*
 * Stand-in for the AppsFlyer SDK's link generator: builds the OneLink long link
 * https://go.onelink.me/<one-link id>?<parameters in the order given> from the parameters it was
 * given, with no short-link server (nothing is sent anywhere).
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String mOneLinkId;
    private final Map<String, String> mParameters = new LinkedHashMap<>();

    LinkGenerator(String oneLinkId) {
        mOneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value) {
        mParameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, ResponseListener listener) {
        if (mOneLinkId == null || mOneLinkId.isEmpty()) {
            listener.onResponseError("no one-link id set");
            return;
        }
        StringBuilder link = new StringBuilder("https://go.onelink.me/").append(mOneLinkId).append('?');
        boolean first = true;
        for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
            if (!first) {
                link.append('&');
            }
            first = false;
            link.append(Uri.encode(parameter.getKey())).append('=').append(Uri.encode(parameter.getValue(), ":/"));
        }
        listener.onResponse(link.toString());
    }
}
