/*
 * Stand-in for the maker's deep-link helper of the billing SDK. Links are zalvovans://host/path?query.
 * Of the maker's modules only the IAP plug-in is here: links to host "iap" reach IAP.onDeepLink
 * on the main thread; links to other modules (terms of service, purchase results, rewards) have
 * no receiver on this machine and are logged.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.Set;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public class IAPDeepLinkManager {
    private static final String TAG = "IAPDeepLinkManager";
    private static final String SCHEME = "zalvovans";

    /** The caller's result link with the outcome added. */
    public static Uri getPurchaseResultUri(String purchaseResult, IAPResult result, String productCode) {
        Uri.Builder builder = Uri.parse(purchaseResult).buildUpon()
                .appendQueryParameter("resultCode", String.valueOf(result.getResponse()))
                .appendQueryParameter("resultMessage", result.getMessage());
        if (!TextUtils.isEmpty(productCode)) builder.appendQueryParameter("productCode", productCode);
        return builder.build();
    }

    public static Uri getRewardUri() {
        return new Uri.Builder().scheme(SCHEME).authority("reward").path("show").build();
    }

    public static void startDeepLink(String host, String path, String query, Set<String> removeKeys) {
        Uri parsed = Uri.parse(SCHEME + "://" + host + "/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query));
        Uri.Builder builder = parsed.buildUpon().clearQuery();
        for (String key : parsed.getQueryParameterNames()) {
            if (removeKeys != null && removeKeys.contains(key)) continue;
            for (String value : parsed.getQueryParameters(key)) builder.appendQueryParameter(key, value);
        }
        startDeepLink(builder.build());
    }

    public static void startDeepLink(final Uri uri) {
        if (uri == null) return;
        if (!"iap".equalsIgnoreCase(uri.getHost())) {
            Log.i(TAG, "no receiver for " + uri);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IAP.getInstance().onDeepLink(uri);
            }
        });
    }
}
