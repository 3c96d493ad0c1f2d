/* Stand-in for the maker's billing SDK: the handler of a consume result. */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
