/*
 * Stand-in for the maker's billing SDK: a Google Play purchase as the SDK keeps it. The purchase
 * data is the Base64 of Google's receipt JSON; the receipt and signature are Google's own.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl extends net.zalvovan.m.billing.raven.impl.PurchaseImpl {
    static final String STORE_TYPE = "googleplay";

    public PurchaseImpl(Purchase purchase) throws JSONException {
        JSONObject json = new JSONObject(purchase.getOriginalJson());
        storeType = STORE_TYPE;
        productId = json.getString("productId");
        transactionIdOnMarket = json.optString("orderId");
        applicationId = json.optString("packageName");
        receipt = purchase.getOriginalJson();
        purchaseData = Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        signature = purchase.getSignature();
    }

    public PurchaseImpl(long transactionId, String productId) {
        super(STORE_TYPE, productId, transactionId, "", "");
    }
}
