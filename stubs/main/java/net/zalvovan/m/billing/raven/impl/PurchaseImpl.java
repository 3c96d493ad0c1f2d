/*
 * Stand-in for the maker's billing SDK: the stored form of a purchase. getJSONObject and the JSON
 * constructor turn one into the other, which is how saved transactions are kept.
 */
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl implements Purchase {
    protected String storeType = "";
    protected String productId = "";
    protected long transactionId = 0L;
    protected String transactionIdOnMarket = "";
    protected String purchaseData = "";
    protected String receipt = "";
    protected String signature = "";
    protected String applicationId = "";
    protected String itemType = "";
    protected String currencyCodeOnMarket = "";
    protected long amountMicrosOnMarket = 0L;

    protected PurchaseImpl() {
    }

    public PurchaseImpl(String storeType, String productId, long transactionId, String transactionIdOnMarket,
                        String purchaseData) {
        this.storeType = storeType == null ? "" : storeType;
        this.productId = productId;
        this.transactionId = transactionId;
        this.transactionIdOnMarket = transactionIdOnMarket;
        this.purchaseData = purchaseData;
    }

    public PurchaseImpl(JSONObject json) throws JSONException {
        storeType = json.optString("storeType");
        productId = json.getString("productId");
        transactionId = json.getLong("transactionId");
        transactionIdOnMarket = json.optString("transactionIdOnMarket");
        purchaseData = json.optString("purchaseData");
        receipt = json.optString("receipt");
        signature = json.optString("signature");
        applicationId = json.optString("applicationId");
        itemType = json.optString("itemType");
        currencyCodeOnMarket = json.optString("currencyCodeOnMarket");
        amountMicrosOnMarket = json.optLong("amountMicrosOnMarket");
    }

    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("storeType", purchase.getStoreType());
        json.put("productId", purchase.getProductId());
        json.put("transactionId", purchase.getTransactionId());
        json.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
        json.put("purchaseData", purchase.getPurchaseData());
        json.put("receipt", purchase.getReceipt());
        json.put("signature", purchase.getSignature());
        json.put("applicationId", purchase.getApplicationId());
        if (purchase instanceof PurchaseImpl) {
            json.put("itemType", ((PurchaseImpl) purchase).itemType);
        }
        json.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
        json.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
        return json;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setCurrencyCodeOnMarket(String currencyCode) {
        this.currencyCodeOnMarket = currencyCode;
    }

    public void setAmountMicrosOnMarket(long amountMicros) {
        this.amountMicrosOnMarket = amountMicros;
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String getReceipt() {
        return receipt;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getStoreType() {
        return storeType;
    }

    @Override
    public long getAmountMicrosOnMarket() {
        return amountMicrosOnMarket;
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return currencyCodeOnMarket;
    }

    @Override
    public String toJSONString() {
        try {
            return getJSONObject(this).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
