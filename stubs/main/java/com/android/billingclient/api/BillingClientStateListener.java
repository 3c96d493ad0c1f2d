/* Stand-in for Google Play Billing Library 1.x: the listener told how a connection attempt ended. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
