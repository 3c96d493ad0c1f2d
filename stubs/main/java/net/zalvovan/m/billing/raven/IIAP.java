/*
 * Stand-in for the maker's billing SDK: what one store offers to IAP. A store answers each request
 * through exactly one of IAP's static receivers (onPurchase, onGetRemainTransactions, ...), which
 * hand the result to the listener IAP stored.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;

public interface IIAP {
    void createIAP();

    String getStoreType();

    String getIapSdkVersion();

    void purchase(Activity activity, String purchaseJson, long transactionId, OnPurchaseListener listener);

    void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

    void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener);

    void replaceSubscriptions(Activity activity, Map<String, Object> skus, OnReplaceSubscriptionsListener listener);

    boolean registerGooglePromoListener(OnIabBroadcastListener listener);

    boolean unregisterGooglePromoListener();

    void restoreSubscriptions(OnRestoreSubscriptionsListener listener);

    void getSubscriptionStatus(OnGetSubscriptionStatusListener listener);

    void queryPromotions(Context context);
}
