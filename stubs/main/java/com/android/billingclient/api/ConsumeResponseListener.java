/* Stand-in for Google Play Billing Library 1.x: the listener of a consume request. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
