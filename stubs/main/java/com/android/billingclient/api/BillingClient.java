/*
 * Stand-in for Google Play Billing Library 1.x's client. It answers unpaid: it never gets a
 * connection (setup ends with BILLING_UNAVAILABLE), so no purchase, query or consume goes through
 * it. Only code among the tests may turn the package-private switch `paid` on; the client then
 * acts as a small Play store on this machine: it sells a product once, keeps it owned until it is
 * consumed, and signs each receipt (SHA1withRSA) with a key made for this run. Answers come on
 * the main thread, as Play's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    private static final int OK = 0;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** Unpaid unless a test turns it on. */
    static boolean paid = false;
    /** What this device owns and has not consumed: type, then purchase token. */
    static final Map<String, Map<String, Purchase>> owned = new LinkedHashMap<>();
    private static KeyPair signingKey;
    private static final SecureRandom random = new SecureRandom();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("Context and PurchasesUpdatedListener are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return connected && paid;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = paid;
                stateListener.onBillingSetupFinished(connected ? OK : BILLING_UNAVAILABLE);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public int isFeatureSupported(String feature) {
        return isReady() ? OK : FEATURE_NOT_SUPPORTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BILLING_UNAVAILABLE, new ArrayList<Purchase>());
        }
        synchronized (owned) {
            return new Purchase.PurchasesResult(OK, new ArrayList<>(ownedOf(skuType).values()));
        }
    }

    /** This store has no price listings: a connected query finds none of the products. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final boolean ready = isReady();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    detailsListener.onSkuDetailsResponse(OK, new ArrayList<SkuDetails>());
                } else {
                    detailsListener.onSkuDetailsResponse(BILLING_UNAVAILABLE, null);
                }
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code;
        Purchase bought = null;
        if (!isReady()) {
            code = BILLING_UNAVAILABLE;
        } else if (params.getSku() == null || params.getSku().isEmpty() || params.getType() == null) {
            code = ITEM_UNAVAILABLE;
        } else {
            synchronized (owned) {
                Map<String, Purchase> ofType = ownedOf(params.getType());
                if (findBySku(ofType, params.getSku()) != null) {
                    code = ITEM_ALREADY_OWNED;
                } else {
                    try {
                        bought = sell(params.getSku());
                        if (params.getOldSku() != null) {
                            Purchase old = findBySku(ofType, params.getOldSku());
                            if (old != null) ofType.remove(old.getPurchaseToken());
                        }
                        ofType.put(bought.getPurchaseToken(), bought);
                        code = OK;
                    } catch (JSONException | GeneralSecurityException e) {
                        code = 6;
                    }
                }
            }
        }
        final int responseCode = code;
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return responseCode;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        if (isReady()) {
            synchronized (owned) {
                consumed = ownedOf(SkuType.INAPP).remove(purchaseToken) != null;
            }
        }
        final int code = consumed ? OK : ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    private static Map<String, Purchase> ownedOf(String skuType) {
        Map<String, Purchase> ofType = owned.get(skuType);
        if (ofType == null) {
            ofType = new LinkedHashMap<>();
            owned.put(skuType, ofType);
        }
        return ofType;
    }

    private static Purchase findBySku(Map<String, Purchase> ofType, String sku) {
        for (Purchase purchase : ofType.values()) {
            if (purchase.getSku().equals(sku)) return purchase;
        }
        return null;
    }

    /** A new order: Play-style order id, a random token, and the receipt signed with the run's key. */
    private Purchase sell(String sku) throws JSONException, GeneralSecurityException {
        JSONObject receipt = new JSONObject();
        receipt.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
        receipt.put("packageName", context.getPackageName());
        receipt.put("productId", sku);
        receipt.put("purchaseTime", System.currentTimeMillis());
        receipt.put("purchaseState", 0);
        byte[] token = new byte[24];
        random.nextBytes(token);
        receipt.put("purchaseToken", Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        String json = receipt.toString();

        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    static synchronized KeyPair signingKey() throws GeneralSecurityException {
        if (signingKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        }
        return signingKey;
    }
}
