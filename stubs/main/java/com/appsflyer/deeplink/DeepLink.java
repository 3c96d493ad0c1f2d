/*
 * Stand-in for the AppsFlyer SDK's deep link: the link's parameters by name.
 */
package com.appsflyer.deeplink;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeepLink {
    private final Map<String, String> mValues;

    public DeepLink(Map<String, String> values) {
        mValues = new LinkedHashMap<>(values);
    }

    public String getStringValue(String key) {
        return mValues.get(key);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
