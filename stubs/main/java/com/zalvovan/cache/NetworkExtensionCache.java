/*
 * Stand-in for the maker SDK's cache of extra parameters that go with its web requests (such as
 * NMCharacterID). Nothing in this game sets any, so it holds none.
 */
package com.zalvovan.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NetworkExtensionCache {
    private static final NetworkExtensionCache instance = new NetworkExtensionCache();

    private final Map<String, String> values = new HashMap<>();

    private NetworkExtensionCache() {
    }

    public static NetworkExtensionCache getInstance() {
        return instance;
    }

    public synchronized Set<String> keySet() {
        return new java.util.HashSet<>(values.keySet());
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
