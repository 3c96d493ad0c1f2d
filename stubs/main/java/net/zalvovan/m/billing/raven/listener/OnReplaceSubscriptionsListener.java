/* Stand-in for the maker's billing SDK: the handler of a subscription replacement. */
package net.zalvovan.m.billing.raven.listener;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnReplaceSubscriptionsListener {
    void onReplaceSubscriptions(IAPResult result, Map<String, Object> skus);
}
