/* Stand-in for the maker's billing SDK: the handler of one replaced subscription. */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnReplaceSubscriptionListener {
    void onReplaceSubscription(IAPResult result, Purchase purchase);
}
