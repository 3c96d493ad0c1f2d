/*
 * Wraps the Play Billing client to query product details, launch purchase and
 * subscription-replacement flows, restore owned items and record each purchase locally. A purchase
 * starts in purchase or replaceSubscriptions, which store the pending listener, the request JSON
 * and the requested product type in instance fields. The client then reports results to
 * onPurchasesUpdated, which sends each purchase to responsePurchase, responseReplaceSubs or
 * saveGooglePromo. Those paths build a PurchaseImpl, add price data from the static SkuDetails
 * cache that skuList fills, and save it through DataManager, consuming in-app items only once they
 * are newly saved. The query methods run through executeServiceRequest, which reconnects first
 * when the client is not ready.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the billing client's purchase listener, so every result of a launched billing flow
 * arrives in onPurchasesUpdated on this instance.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Holds the response code of the last connection attempt, or -1 after a disconnect; when the
     * client is not ready, callers pass it on as the detail code.
     */
    private int mConnectErrorCode;
    private BillingClient mBillingClient = null;
    private PurchaseListener purchaseListener = null;
    /**
     * Holds the product JSON of the last launched purchase, so a failed result, which carries no
     * Purchase, can still be reported with its productId and transactionId.
     */
    private String latestPurchaseInfo = "";
    /**
     * While this is non-null, onPurchasesUpdated sends successful purchases to responseReplaceSubs
     * and not to the purchase listener; it is cleared once a replacement result is reported.
     */
    private ReplaceSubscriptionsListener replaceSubscriptionsListener = null;
    /**
     * Holds the JSON written by replaceSubscriptions; responseReplaceSubs reads its newSku to tell
     * the replacement purchase apart from other purchases.
     */
    private String replaceInfo = "";
    /**
     * Keyed by productId; responsePurchase removes the entry, so each stored transaction id is
     * applied to at most one purchase.
     */
    private Map<String, PurchaseData> purchaseDataMap = new HashMap<>();
    /**
     * Maps each productId passed to purchase to its sku type, inapp or subs; purchases whose sku
     * is not in this map are not reported to the purchase listener.
     */
    private Map<String, String> requestedProductIds = new HashMap<>();
    /**
     * Static, so every BillingManager instance shares the SkuDetails cached by skuList and
     * addSkuDetails.
     */
    private static Map<String, SkuDetails> mSkuMap = new HashMap<>();

    /**
     * Builds the client with this object as its purchase listener and starts connecting without a
     * follow-up task; the result is only recorded in mConnectErrorCode.
     */
    public BillingManager(Context context) {
        if( mBillingClient == null ) {
            mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        }
        if( !mBillingClient.isReady() ) {
            startServiceConnection(null);
        }
    }

    /**
     * Closes the client connection; after this, isReady turns false and executeServiceRequest
     * would connect again.
     */
    public void endConnection() {
        mBillingClient.endConnection();
    }

    /**
     * Code 0 with no purchase list means the flow succeeded but sent no items, so owned in-app and
     * then subscription purchases are queried and matched against requested products. Code 0 with
     * a list handles each item directly. Any other code reports a failure to whichever flow is
     * pending, with the replacement flow checked first.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated : " + responseCode);
        // 0 is the billing success code here, and the same check is used throughout this class.
        if ( responseCode == 0 ) {
            if (purchases == null || purchases.size() == 0) {
                // Queries are made synchronously on the current client; any in-app purchase whose
                // sku was requested is reported and saved through responsePurchase.
                Purchase.PurchasesResult inappPurchases = mBillingClient.queryPurchases("inapp");
                PurchaseImpl purchaseImpl = null;
                if (inappPurchases != null) {
                    List<Purchase> list = inappPurchases.getPurchasesList();
                    if (list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            if( purchaseListener != null && requestedProductIds.containsKey(purchase.getSku()) ) {
                                purchaseImpl = responsePurchase(responseCode, purchase);
                            }
                        }
                    }
                }

                // Subscriptions are queried in every case, but they are only looked at when no
                // in-app purchase produced a result.
                Purchase.PurchasesResult subsPurchases = mBillingClient.queryPurchases("subs");
                if (purchaseImpl == null && subsPurchases != null) {
                    List<Purchase> list = subsPurchases.getPurchasesList();
                    if (list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            // A pending replacement takes every subscription purchase, even one
                            // that is not the new sku; responseReplaceSubs treats any mismatch as
                            // a promotion.
                            if (replaceSubscriptionsListener != null) {
                                responseReplaceSubs(responseCode, purchase);
                            } else {
                                if( purchaseListener != null && requestedProductIds.containsKey(purchase.getSku()) ) {
                                    purchaseImpl = responsePurchase(responseCode, purchase);
                                }
                            }
                        }
                    }
                }

                // When nothing matched, the listener still gets code 0 with detail -1 and a null
                // purchase, so the caller is not left waiting.
                if( purchaseImpl == null && purchaseListener != null ) {
                    purchaseListener.onPurchase(responseCode, -1, purchaseImpl);
                }

            } else {
                Log.d(TAG, "purchases.size : " + purchases.size());
                for (Purchase purchase : purchases) {
                    // A purchase without an orderId is treated as a promotional grant; it is
                    // recorded through saveGooglePromo and is never reported to a listener.
                    if( TextUtils.isEmpty(purchase.getOrderId()) ) {
                        Log.d(TAG, "Google Promo - There is no orderId");
                        saveGooglePromo(purchase);
                    } else {
                        if (replaceSubscriptionsListener != null) {
                            responseReplaceSubs(responseCode, purchase);
                        } else {
                            if (purchaseListener != null && requestedProductIds.containsKey(purchase.getSku())) {
                                responsePurchase(responseCode, purchase);
                            }
                        }
                    }
                }
            }

        } else {
            Log.d(TAG, "purchases.size : null");
            // The replacement listener and its info are cleared right after the failure is
            // reported, so a later purchase result is not taken as a replacement.
            if( replaceSubscriptionsListener != null ) {
                Log.d(TAG, "replace subscriptions - fail");
                replaceSubscriptionsListener.onReplaceSubscriptions(responseCode, "", "");
                replaceSubscriptionsListener = null;
                replaceInfo = "";
            } else if( purchaseListener != null ) {
                Log.d(TAG, "purchase product - fail");
                try {
                    // Rebuilds the request from latestPurchaseInfo. For example,
                    // {"productId":"gem_100","transactionId":42} gives a PurchaseImpl with id 42
                    // and product gem_100, reported as MARKET_ERROR with the billing code as
                    // detail.
                    JSONObject object = new JSONObject(latestPurchaseInfo);
                    PurchaseImpl purchaseImpl = new PurchaseImpl(
                            object.optLong("transactionId"),
                            object.optString("productId"));
                    purchaseListener.onPurchase(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), responseCode, purchaseImpl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the result for a requested product, reports it as success, then saves it; a
     * non-subscription is consumed only when saveTransaction reports a new record, so a purchase
     * already on file is not consumed again here. Returns the PurchaseImpl, or null if the
     * Purchase JSON cannot be parsed.
     */
    private PurchaseImpl responsePurchase (int responseCode, Purchase purchase) {
        String requestType = requestedProductIds.get(purchase.getSku());
        PurchaseImpl purchaseImpl = null;
        try {
            purchaseImpl = new PurchaseImpl(purchase);

            // Prefers the transaction id stored by purchase; a purchase found without a pending
            // request, such as one from the follow-up query, gets a fresh id from
            // Utility.generateTransactionId(9).
            PurchaseData requestData = purchaseDataMap.remove(purchase.getSku());
            if( requestData != null ) {
                purchaseImpl.setTransactionId(requestData.getTransactionId());
            } else {
                purchaseImpl.setTransactionId(Utility.generateTransactionId(9));
            }
            // The type comes from what was requested, not from the Purchase; a missing or non-subs
            // entry becomes inapp.
            if (!TextUtils.isEmpty(requestType) && requestType.equals(BillingClient.SkuType.SUBS)) {
                purchaseImpl.setItemType(BillingClient.SkuType.SUBS);
            } else {
                purchaseImpl.setItemType(BillingClient.SkuType.INAPP);
            }
            // Price and currency are set only when skuList has already cached details for this
            // sku.
            SkuDetails skuDetails = getSkuDetails(purchase.getSku());
            if( skuDetails != null ) {
                purchaseImpl.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchaseImpl.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }
            // The listener is notified before the save and consume steps, so it sees the purchase
            // even when saveTransaction finds it already stored.
            purchaseListener.onPurchase(0, -1, purchaseImpl);

            if (!requestType.equals(BillingClient.SkuType.SUBS)) {
                if( saveTransaction(purchaseImpl) ) {
                    consume(purchase);
                }
            } else {
                saveTransaction(purchaseImpl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return purchaseImpl;
    }

    /**
     * Matches the purchase against the newSku in replaceInfo, ignoring case. A match reports the
     * sku and purchase token to the replacement listener and clears the pending state. Any other
     * purchase is recorded as a promotion instead.
     */
    private void responseReplaceSubs (int responseCode, Purchase purchase) {
        try {
            JSONObject object = new JSONObject(replaceInfo);
            if( object.optString("newSku").equalsIgnoreCase(purchase.getSku()) ) {
                Log.d(TAG, "replace subscription");
                replaceSubscriptionsListener.onReplaceSubscriptions(responseCode, purchase.getSku(), purchase.getPurchaseToken());
                replaceSubscriptionsListener = null;
                replaceInfo = "";
            } else {
                Log.d(TAG, "Google promo");
                saveGooglePromo (purchase);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a promotional purchase under a newly generated transaction id. It is saved and
     * consumed only when cached SkuDetails exist and report the inapp type; otherwise nothing is
     * stored.
     */
    private void saveGooglePromo (Purchase purchase) {
        Log.d(TAG, purchase.getSku());
        try {
            PurchaseImpl purchaseImpl = new PurchaseImpl(purchase);
            purchaseImpl.setTransactionId(Utility.generateTransactionId(9));
            SkuDetails skuDetails = getSkuDetails(purchase.getSku());
            if( skuDetails != null ) {
                purchaseImpl.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchaseImpl.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }
            if( skuDetails != null && skuDetails.getType().equalsIgnoreCase(BillingClient.SkuType.INAPP) ) {
                purchaseImpl.setItemType(BillingClient.SkuType.INAPP);
                if (saveTransaction(purchaseImpl)) {
                    consume(purchase);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for response 0 from isFeatureSupported; any other code is logged and
     * counts as unsupported.
     */
    private boolean isSupported(String typeFeature) {
        int response = mBillingClient.isFeatureSupported(typeFeature);
        if (response != 0) {
            Log.i(TAG, "isSupported() got an error response: " + response);
        }
        return response == 0;
    }

    /**
     * The follow-up task runs after a successful setup, a failed setup and a disconnect alike, so
     * it must call isReady itself and report mConnectErrorCode when the client is still not
     * connected, as the query methods do.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        Log.d(TAG, "[BillingManager] startServiceConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                mConnectErrorCode = billingResponseCode;
                if (billingResponseCode == 0) {
                    Log.d(TAG, "onBillingSetupFinished - Success");
                    if( executeOnSuccess != null ) {
                        executeOnSuccess.run();
                    }
                } else { // 클라이언트 Connect가 안되었음
                    Log.d(TAG, "onBillingSetupFinished - " + billingResponseCode);
                    if( executeOnSuccess != null ) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // -1 is the code that getErrorMessageFromGoogle maps to the not-connected message.
                mConnectErrorCode = -1;
                if( executeOnSuccess != null ) {
                    executeOnSuccess.run();
                }
            }
        });
    }

    /**
     * Runs the request right away when connected; otherwise the request is deferred until the
     * connection attempt ends, which may be a failure.
     */
    private void executeServiceRequest(Runnable runnable) {
        if( mBillingClient.isReady() ) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Gets the response code and a map from sku to details, or a null map when the client could
     * not connect.
     */
    public interface SkuListener {
        void onSku(int responseCode, Map<String, SkuDetails> skuMap);
    }
    /**
     * Queries details for the given skus of one type. Each result goes into the shared cache,
     * which later price lookups read, and into a map for this call only. A non-zero response gives
     * the listener an empty map.
     */
    public void skuList(final List<String> skuList, final @BillingClient.SkuType String skuType,
                        final SkuListener listener) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if( !mBillingClient.isReady() ) {
                    Log.e(TAG, "Can not connect service.");
                    listener.onSku(mConnectErrorCode, null);
                } else {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuList).setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                                    if (responseCode == 0 && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            mSkuMap.put(skuDetails.getSku(), skuDetails);
                                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    }
                                    listener.onSku(responseCode, skuDetailsMap);
                                }
                            });
                }
            }
        });
    }

    public interface PurchaseListener {
        void onPurchase(int resultCode, int detailCode, PurchaseImpl purchaseImpl);
    }
    /**
     * Launches a purchase from a product JSON with productId, kindType and an optional
     * transactionId. When the client is not ready, it fails at once with MARKET_ERROR and the
     * connection code. On success the result arrives later in onPurchasesUpdated, not through this
     * method.
     */
    public void purchase(Activity activity, String product, PurchaseListener listener) {
        Log.d(TAG, "[BillingManager] purchase");

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "Can not connect service.");
            PurchaseImpl purchaseImpl;
            try {
                JSONObject object = new JSONObject(product);
                purchaseImpl = new PurchaseImpl(
                        object.optLong("transactionId"),
                        object.optString("productId"));
                listener.onPurchase(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, purchaseImpl);
            } catch (JSONException e) {
                listener.onPurchase(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, null);
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject(product);
                String type = BillingClient.SkuType.INAPP;
                String productId = object.optString("productId");
                // kindType is required, unlike the other keys: when it is missing, getString
                // throws and the listener gets EXCEPTION_OCCURE with a null purchase.
                String kindType = object.getString("kindType");
                PurchaseImpl purchaseImpl;
                // Only kindType "P", ignoring case, makes a subscription; for example
                // {"productId":"vip","kindType":"p"} uses the subs type and fails with detail -2
                // if subscriptions are not supported.
                if( kindType.equalsIgnoreCase("P") ) {
                    type = BillingClient.SkuType.SUBS;
                    if (!isSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                        Log.e(TAG, "not supported subscriptions");
                        purchaseImpl = new PurchaseImpl(object.optLong("transactionId"), productId);
                        listener.onPurchase(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), -2, purchaseImpl);
                        return ;
                    }
                }

                // These fields must be set before launchBillingFlow, because onPurchasesUpdated
                // reads them to match and report the result.
                purchaseListener = listener;
                latestPurchaseInfo = product;
                requestedProductIds.put(productId, type);

                PurchaseData purchaseData = PurchaseData.getObject(product);
                purchaseData.setTransactionId(
                        object.optLong("transactionId", Utility.generateTransactionId(9)));
                purchaseDataMap.put(productId, purchaseData);

                BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                        .setSku(productId).setType(type).build();
                mBillingClient.launchBillingFlow(activity, billingParams);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onPurchase(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), -1, null);
            }
        }
    }

    public interface QueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IAPResult iapResponse,
                                      List<net.zalvovan.m.billing.raven.Purchase> list);
    }

    /**
     * Collects owned purchases not yet recorded locally. Subscriptions are filtered by the two
     * exclusion lists, in-app items are consumed after saving, and only purchases that
     * saveTransaction newly stored are returned. The result is RESPONSE_OK even when the list is
     * empty.
     */
    public void getRemainTransactions(final QueryPurchasesFinishedListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if( !mBillingClient.isReady() ) {
                    IAPResult iapResponse = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                            getErrorMessageFromGoogle(mConnectErrorCode));
                    iapResponse.setDetailCode(mConnectErrorCode);
                    Log.e(TAG, "Can not connect service.");
                    listener.onQueryPurchasesFinished(iapResponse, null);
                } else {
                    List<net.zalvovan.m.billing.raven.Purchase> purchaseList = new ArrayList<>();

                    long startTime = System.currentTimeMillis();
                    Purchase.PurchasesResult subscriptionPurchases =
                            mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i(TAG, "Querying purchases (type:SUBS) elapsed time: "
                            + (System.currentTimeMillis() - startTime) + "ms");

                    if (subscriptionPurchases != null) {
                        List<Purchase> purchases = subscriptionPurchases.getPurchasesList();
                        if( purchases != null && purchases.size() > 0 ) {
                            // The first filter drops tokens that already have a saved subscription
                            // status; the second drops tokens excluded for the current player.
                            // Each filter returns a new list.
                            purchases = excludeSubscriptionsStatus(purchases);
                            if (purchases.size() > 0) {
                                purchases = excludeVerifyPU(purchases);
                                if (purchases.size() > 0) {
                                    for (Purchase purchase : purchases) {
                                        Log.d(TAG, purchase.getSku());
                                        Log.d(TAG, purchase.getOriginalJson());
                                        PurchaseImpl purchaseImpl;
                                        try {
                                            purchaseImpl = new PurchaseImpl(purchase);
                                            purchaseImpl.setItemType(BillingClient.SkuType.SUBS);
                                            // A transaction id of 0 means the PurchaseImpl did not
                                            // get one from the purchase data, so a new one is
                                            // generated before saving.
                                            if (purchaseImpl.getTransactionId() == 0L) {
                                                purchaseImpl.setTransactionId(Utility.generateTransactionId(9));
                                            }
                                            SkuDetails skuDetails = getSkuDetails(purchase.getSku());
                                            if( skuDetails != null ) {
                                                purchaseImpl.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                                                purchaseImpl.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
                                            }
                                            // A subscription that is already saved is left out of
                                            // the result, so repeated calls return only newly
                                            // found purchases.
                                            if( saveTransaction(purchaseImpl) ) {
                                                purchaseList.add(purchaseImpl);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    startTime = System.currentTimeMillis();
                    Purchase.PurchasesResult inappPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Log.i(TAG, "Querying purchases (type:INAPP) elapsed time: "
                            + (System.currentTimeMillis() - startTime) + "ms");

                    if (inappPurchases != null) {
                        List<Purchase> purchases = inappPurchases.getPurchasesList();
                        if( purchases != null && purchases.size() > 0 ) {
                            for (Purchase purchase : purchases) {
                                Log.d(TAG, purchase.getSku());
                                Log.d(TAG, purchase.getOriginalJson());
                                PurchaseImpl purchaseImpl;
                                try {
                                    purchaseImpl = new PurchaseImpl(purchase);
                                    purchaseImpl.setItemType(BillingClient.SkuType.INAPP);
                                    if (purchaseImpl.getTransactionId() == 0L) {
                                        purchaseImpl.setTransactionId(Utility.generateTransactionId(9));
                                    }
                                    SkuDetails skuDetails = getSkuDetails(purchase.getSku());
                                    if( skuDetails != null ) {
                                        purchaseImpl.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                                        purchaseImpl.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
                                    }
                                    // Consuming only after a new save keeps an in-app item from
                                    // being consumed without a local record.
                                    if( saveTransaction(purchaseImpl) ) {
                                        consume(purchase);
                                        purchaseList.add(purchaseImpl);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    IAPResult iapResponse = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    listener.onQueryPurchasesFinished(iapResponse, purchaseList);
                }
            }
        });
    }

    /**
     * Removes purchases whose token appears in the stored subscription status list; status entries
     * without a token are skipped. Removal works on a copy so the loop over the original list is
     * not changed while it runs.
     */
    private List<Purchase> excludeSubscriptionsStatus(List<Purchase> purchaseList) {
        List<Purchase> filterList = new ArrayList<>(purchaseList);
        List<JSONObject> subsStatusList = DataManager.loadSubscriptionStatus(
                ActivityManager.getInstance().getApplicationContext());
        if( subsStatusList != null && subsStatusList.size() > 0 ) {
            Map<String, JSONObject> subsStatusMap = new HashMap<>();
            for( JSONObject statusData : subsStatusList ) {
                String token = statusData.optString("purchaseToken");
                if( TextUtils.isEmpty(token) ) {
                    continue;
                }
                subsStatusMap.put(token, statusData);
            }

            if( subsStatusMap.size() > 0 ) {
                for( Purchase purchase : purchaseList ) {
                    if( subsStatusMap.containsKey(purchase.getPurchaseToken()) ) {
                        Log.v(TAG, "subStatusMap.containsKey : " + purchase.getOriginalJson());
                        filterList.remove(purchase);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Removes purchases whose token is a key in the exclusion map loaded for the current player
     * ID; with no map or an empty one, the copy is returned as it is.
     */
    private List<Purchase> excludeVerifyPU(List<Purchase> purchaseList) {
        List<Purchase> filterList = new ArrayList<>(purchaseList);
        Map<String, net.zalvovan.m.billing.raven.Purchase> verifyMap = DataManager.loadExcludeSubscriptions
                (ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
        if( verifyMap != null && verifyMap.size() > 0 ) {
            for( Purchase purchase : purchaseList ) {
                if( verifyMap.containsKey(purchase.getPurchaseToken()) ) {
                    Log.v(TAG, "verifyMap.containsKey : " + purchase.getOriginalJson());
                    filterList.remove(purchase);
                }
            }
        }

        return filterList;
    }

    public interface QuerySubscriptionsFinishedListener {
        void onQuerySubscriptionsFinished(int responseCode, JSONArray jsonArray);
    }

    /**
     * Returns owned subscription tokens as a JSON array of objects with a single purchaseToken
     * key. The listener gets the connection code with an empty array when not connected, and -2
     * with an empty array when subscriptions are not supported.
     */
    public void restoreSubscriptions(final QuerySubscriptionsFinishedListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if( !mBillingClient.isReady() ) {
                    Log.e(TAG, "Can not connect service.");
                    listener.onQuerySubscriptionsFinished(mConnectErrorCode, new JSONArray());
                } else {
                    if (isSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                        Purchase.PurchasesResult subscriptionPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        JSONArray results = new JSONArray();
                        if (subscriptionPurchases != null) {
                            List<Purchase> purchases = subscriptionPurchases.getPurchasesList();
                            if (purchases != null && purchases.size() > 0) {
                                for (Purchase purchase : purchases) {
                                    Log.d(TAG, purchase.getSku());
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                                        results.put(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The code passed on is the query's own response code, not the connection
                        // code.
                        listener.onQuerySubscriptionsFinished(subscriptionPurchases.getResponseCode(), results);
                    } else {
                        listener.onQuerySubscriptionsFinished(-2, new JSONArray());
                    }
                }
            }
        });
    }

    /**
     * Consumes asynchronously; the outcome is only logged, so callers continue whether or not the
     * consume succeeds.
     */
    private void consume(Purchase purchase) {
        Log.d(TAG, "market consume - " + purchase.getPurchaseToken());
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {
                if (responseCode == 0) {
                    Log.d(TAG, "market consume success");
                } else {
                    Log.d(TAG, "market consume fail - " + responseCode);
                }
            }
        });
    }

    public interface ReplaceSubscriptionsListener {
        void onReplaceSubscriptions(int responseCode, String sku, String purchaseToken);
    }

    /**
     * Starts an upgrade or downgrade from oldSku to newSku. It needs both subscription features,
     * otherwise it reports -2 at once. The result arrives in onPurchasesUpdated, matched through
     * replaceInfo.
     */
    public void replaceSubscriptions (Activity activity, Map<String, Object> options,
                                      ReplaceSubscriptionsListener listener) {
        if (!isSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
            Log.e(TAG, "not supported subscriptions");
            listener.onReplaceSubscriptions(-2, "", "");
            return;
        }

        if (!isSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE)) {
            Log.e(TAG, "not supported subscriptions update");
            listener.onReplaceSubscriptions(-2, "", "");
            return;
        }

        // Set before launching, so onPurchasesUpdated routes subscription results here for as long
        // as the flow is pending.
        replaceSubscriptionsListener = listener;
        String oldSku = (String)options.get("oldSku");
        String newSku = (String)options.get("newSku");

        // Defaults to proration mode 1 when the options give none; a given value must be an
        // Integer, because it is cast directly.
        int prorationMode = 1;
        if( options.get("prorationMode") != null ) {
            prorationMode = (Integer)options.get("prorationMode");
        }

        JSONObject replaceObj = new JSONObject();
        try {
            replaceObj.put("newSku",newSku);
            replaceObj.put("oldSku",oldSku);
            replaceObj.put("prorationMode",prorationMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, oldSku "basic" and newSku "premium" with no mode store
        // {"newSku":"premium","oldSku":"basic","prorationMode":1}.
        replaceInfo = replaceObj.toString();

        Log.d(TAG, "replace subscriptions - " + oldSku + " to " + newSku + "(" + prorationMode + ")");
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(newSku)
                .setOldSku(oldSku)
                .setType(BillingClient.SkuType.SUBS)
                .setReplaceSkusProrationMode(prorationMode)
                .build();
        mBillingClient.launchBillingFlow(activity, params);
    }

    /**
     * Stores a purchase unless one with the same purchase data, compared ignoring case, is already
     * saved. Returns false when there is no application context or on a duplicate, and true
     * otherwise. A NullPointerException from the save is caught and true is still returned, which
     * callers take as permission to consume.
     */
    private boolean saveTransaction(net.zalvovan.m.billing.raven.Purchase purchase) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if( context == null ) {
            Log.d(TAG, "fail to save transaction");
            return false;
        }

        List<net.zalvovan.m.billing.raven.Purchase> transactionList = DataManager.loadTransactions(context);
        if( transactionList != null && transactionList.size() > 0 ) {
            for( net.zalvovan.m.billing.raven.Purchase savedPurchase : transactionList ) {
                if( savedPurchase.getPurchaseData().equalsIgnoreCase(purchase.getPurchaseData()) ) {
                    Log.d(TAG, "already saved");
                    return false;
                }
            }
        }

        try {
            DataManager.saveTransaction(context, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "save transaction");
        return true;
    }

    /**
     * Reads the shared cache only, returning null for a sku that skuList or addSkuDetails has not
     * yet added; it makes no billing call.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    private boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * Puts the details into the static cache under their own sku, replacing any earlier entry.
     */
    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    /**
     * Maps the billing response codes -2 through 8 to fixed text, for example 7 to the
     * already-owned message and -1 to the not-connected message; any other code gives the generic
     * market error text.
     */
    public String getErrorMessageFromGoogle(int errorCode) {
        String returnVal;
        switch (errorCode) {
            case -2:
                returnVal = "Requested feature is not supported by Play Store on the current device.";
                break;
            case -1:
                returnVal = "Play Store service is not connected now - potentially transient state.";
                break;
            case 0:
                returnVal = "Success";
                break;
            case 1:
                returnVal = "User cancelled";
                break;
            case 2:
                returnVal = "Service unavailable";
                break;
            case 3:
                returnVal = "Billing API version is not supported for the type requested";
                break;
            case 4:
                returnVal = "Requested product is not available for purchase";
                break;
            case 5:
                returnVal = "Invalid arguments provided to the API.";
                break;
            case 6:
                returnVal = "Fatal error during the API action";
                break;
            case 7:
                returnVal = "Failure to purchase since item is already owned";
                break;
            case 8:
                returnVal = "Failure to consume since item is not owned";
                break;
            default:
                returnVal = "Market error occurred";
                break;
        }
        return returnVal;
    }
}
