/*
 * Stand-in for the maker's billing SDK's SKU cache: the last SKU list the SKU server gave, per
 * cache key ("skulist", "skulist_signIn") and store, for as long as the process runs.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPSku;

public class CacheManager {
    private static final Map<String, List<IAPSku>> cache = new HashMap<>();

    public static synchronized void saveSkuList(Context context, String key, String storeType, List<IAPSku> skuList) {
        cache.put(key + "/" + storeType, new ArrayList<>(skuList));
    }

    /** A copy of the cached list, or null when none was cached. */
    public static synchronized List<IAPSku> loadSkuList(Context context, String key, String storeType) {
        List<IAPSku> skuList = cache.get(key + "/" + storeType);
        return skuList == null ? null : new ArrayList<>(skuList);
    }
}
