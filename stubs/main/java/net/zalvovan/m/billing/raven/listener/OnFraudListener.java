/* Stand-in for the maker's billing SDK: the handler told when the anti-fraud view is done. */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnFraudListener {
    void onFraud(IAPResult result);
}
