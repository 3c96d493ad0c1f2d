/* Stand-in for the maker's billing SDK: the handler told that a purchase starts. */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

public interface OnStartPurchaseListener {
    void onStartPurchase(PurchaseStartData startData);
}
