/*
 * Stand-in for the maker's SKU server client factory: a new client per query, or one kept per key
 * (the sign-in list) until it is released.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SkuManagerFactory {
    private static final Map<String, SkuManager> managers = new HashMap<>();

    public static SkuManager newInstance(Context context) {
        return new SkuManager(context, "skulist");
    }

    public static synchronized SkuManager getInstance(Context context, String key) {
        SkuManager manager = managers.get(key);
        if (manager == null) {
            manager = new SkuManager(context, "skulist_signIn");
            managers.put(key, manager);
        }
        return manager;
    }

    public static synchronized void release(String key) {
        managers.remove(key);
    }
}
