/*
 * Stand-in for the maker's billing SDK: one store purchase as the SDK hands it on. For Google Play
 * the purchase data is the Base64 of the store's receipt JSON and the receipt is that JSON.
 */
package net.zalvovan.m.billing.raven;

public interface Purchase {
    long getTransactionId();

    String getProductId();

    String getTransactionIdOnMarket();

    String getPurchaseData();

    String getReceipt();

    String getSignature();

    String getApplicationId();

    String getStoreType();

    long getAmountMicrosOnMarket();

    String getCurrencyCodeOnMarket();

    String toJSONString();
}
