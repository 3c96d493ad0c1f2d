/*
 * Stand-in for the maker's billing SDK's Google Play store: joins IAP to BillingManager (Play
 * Billing) and to DataManager (the transactions saved after payment). A purchase the store has
 * saved stays listed by getRemainTransactions until consumeItems removes it, once the game server
 * has granted it. Every answer goes through one of IAP's static receivers.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayIAP implements IIAP {
    public static final String STORE_TYPE = PurchaseImpl.STORE_TYPE;
    private static final String BILLING_LIBRARY_VERSION = "1.2";

    private BillingManager billingManager;
    private OnIabBroadcastListener promoListener;

    @Override
    public void createIAP() {
        billingManager = new BillingManager(ActivityManager.getInstance().getApplicationContext());
    }

    @Override
    public String getStoreType() {
        return STORE_TYPE;
    }

    @Override
    public String getIapSdkVersion() {
        return BILLING_LIBRARY_VERSION;
    }

    @Override
    public void purchase(Activity activity, String purchaseJson, long transactionId, OnPurchaseListener listener) {
        billingManager.purchase(activity, purchaseJson, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchase(int resultCode, int detailCode, PurchaseImpl purchaseImpl) {
                IAPResult result;
                if (resultCode == IAPResult.IAPResponse.RESPONSE_OK.getResponse() && purchaseImpl != null) {
                    result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                } else if (resultCode == IAPResult.IAPResponse.RESPONSE_OK.getResponse()) {
                    // the store said OK but none of its purchases is the one asked for
                    result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "Purchase not found");
                    result.setDetailCode(detailCode);
                } else if (resultCode == IAPResult.IAPResponse.MARKET_ERROR.getResponse()) {
                    result = new IAPResult(resultCode, billingManager.getErrorMessageFromGoogle(detailCode));
                    result.setDetailCode(detailCode);
                } else {
                    result = new IAPResult(resultCode, IAPResult.IAPResponse.EXCEPTION_OCCURE.getMessage());
                    result.setDetailCode(detailCode);
                }
                IAP.onPurchase(result, purchaseImpl);
            }
        });
    }

    /**
     * Play's unconsumed purchases are saved (and consumed on Play) by BillingManager; the list
     * reported is every saved transaction, which also holds purchases saved earlier and not yet
     * granted. When Play cannot be reached, the saved ones are still reported.
     */
    @Override
    public void getRemainTransactions(final Context context, OnGetRemainTransactionsListener listener) {
        billingManager.getRemainTransactions(new BillingManager.QueryPurchasesFinishedListener() {
            @Override
            public void onQueryPurchasesFinished(IAPResult iapResponse, List<Purchase> list) {
                List<Purchase> saved = DataManager.loadTransactions(context);
                if (!iapResponse.isSuccess() && (saved == null || saved.isEmpty())) {
                    IAP.onGetRemainTransactions(iapResponse, null);
                    return;
                }
                List<Purchase> remain = saved == null ? new ArrayList<Purchase>() : saved;
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (!contains(remain, purchase.getTransactionId())) remain.add(purchase);
                    }
                }
                IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), remain);
            }
        });
    }

    /** OK for Google's response code 0, otherwise a market error carrying Google's code and message. */
    private IAPResult marketResult(int responseCode) {
        if (responseCode == 0) {
            return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        }
        IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                billingManager.getErrorMessageFromGoogle(responseCode));
        result.setDetailCode(responseCode);
        return result;
    }

    private static boolean contains(List<Purchase> list, long transactionId) {
        for (Purchase purchase : list) {
            if (purchase.getTransactionId() == transactionId) return true;
        }
        return false;
    }

    /** Removes the saved transactions the game server named; Play consumed them when they were saved. */
    @Override
    public void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener) {
        List<Purchase> named = new ArrayList<>();
        for (Long transactionId : consumeData.getConsumeData()) {
            named.add(new PurchaseImpl(transactionId, ""));
        }
        List<Purchase> removed = DataManager.removeTransactions(context, named);
        if (removed == null || removed.isEmpty()) {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "No saved transaction to consume"), null);
        } else {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), new ArrayList<>(removed));
        }
    }

    @Override
    public void replaceSubscriptions(Activity activity, final Map<String, Object> skus, OnReplaceSubscriptionsListener listener) {
        billingManager.replaceSubscriptions(activity, skus, new BillingManager.ReplaceSubscriptionsListener() {
            @Override
            public void onReplaceSubscriptions(int responseCode, String sku, String purchaseToken) {
                Map<String, Object> replaced = new HashMap<>(skus);
                replaced.put("purchaseToken", purchaseToken);
                IAP.onReplaceSubscriptions(marketResult(responseCode), replaced);
            }
        });
    }

    @Override
    public boolean registerGooglePromoListener(OnIabBroadcastListener listener) {
        promoListener = listener;
        return true;
    }

    @Override
    public boolean unregisterGooglePromoListener() {
        boolean registered = promoListener != null;
        promoListener = null;
        return registered;
    }

    @Override
    public void restoreSubscriptions(OnRestoreSubscriptionsListener listener) {
        billingManager.restoreSubscriptions(new BillingManager.QuerySubscriptionsFinishedListener() {
            @Override
            public void onQuerySubscriptionsFinished(int responseCode, JSONArray jsonArray) {
                List<Map<String, Object>> tokens = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    tokens.add(toMap(jsonArray.optJSONObject(i)));
                }
                IAP.onRestoreSubscriptions(marketResult(responseCode), tokens);
            }
        });
    }

    /** The subscription states kept with the saved transactions. */
    @Override
    public void getSubscriptionStatus(OnGetSubscriptionStatusListener listener) {
        List<JSONObject> status = DataManager.loadSubscriptionStatus(ActivityManager.getInstance().getApplicationContext());
        List<Map<String, Object>> list = new ArrayList<>();
        if (status != null) {
            for (JSONObject item : status) list.add(toMap(item));
        }
        IAP.onGetSubscriptionStatus(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list);
    }

    /** Promotions redeemed on Play are saved by BillingManager like other purchases; this reports the new ones. */
    @Override
    public void queryPromotions(Context context) {
        billingManager.getRemainTransactions(new BillingManager.QueryPurchasesFinishedListener() {
            @Override
            public void onQueryPurchasesFinished(IAPResult iapResponse, List<Purchase> list) {
                IAP.onQueryPromotions(iapResponse, list);
            }
        });
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        if (object == null) return map;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }
}
