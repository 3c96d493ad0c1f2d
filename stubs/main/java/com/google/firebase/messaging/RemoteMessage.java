/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: holds the message's data map, read from
 * the string extras of the delivered intent (the transport's own "google."/"gcm." keys left out).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                    data.put(key, (String) value);
                }
            }
        }
        mData = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
