/* Stand-in for the maker's billing SDK: the handler of the remaining (paid, not yet consumed) transactions. */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
