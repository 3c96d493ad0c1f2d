/* Stand-in for the maker's billing SDK: the handler told that a store promotion was redeemed. */
package net.zalvovan.m.billing.raven.listener;

public interface OnIabBroadcastListener {
    void receivedBroadcast();
}
